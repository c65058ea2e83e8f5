/*
 * Feeds a RecyclerView with search result events plus an optional last row that shows either a
 * loading spinner or an error card with a retry button. The host drives that row through
 * showFooter, hideFooter, showErrorFooter and hideErrorFooter, which set the waitingMore and error
 * flags. getItemCount and getItemViewType read the same flags, so each notify call must match the
 * row count they produce. Result rows open the details screen on tap, and the footer's retry runs
 * the host's reloadAction.
 */
package gdz.domashka.reshebnik.search.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.common.api.RestApi
import gdz.domashka.reshebnik.common.glide.GlideApp
import gdz.domashka.reshebnik.data.db.Event
import gdz.domashka.reshebnik.eventDetails.EventDetailsActivity
import org.jetbrains.anko.startActivity

/**
 * The like and registration callbacks are handed unchanged to every ResultViewHolder; reloadAction
 * is used only by the footer.
 */
class SearchAdapter(private val changeLikeState: (eventId: Int, isLike: Boolean) -> Unit,
                    private val userRegistered: (action: String) -> Boolean,
                    val reloadAction: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<Event>()
    /**
     * waitingMore and error each add the single footer row; when both are set, FooterHolder.bind
     * shows the spinner.
     */
    private var waitingMore = false
    var error = false
    var serverError = false


    fun showFooter() {
        waitingMore = true
        // With error already set the footer row exists, so it is redrawn as a spinner in place
        // instead of inserted at index items.size.
        if (error) {
            notifyItemChanged(itemCount - 1)
        } else {
            notifyItemInserted(items.size)
        }
    }

    enum class ItemType(val type: Int) {
        Normal(0),
        LoadingFooter(666)
    }

    fun hideFooter() {
        waitingMore = false
        // The footer always sits at index items.size, right after the last result.
        notifyItemRemoved(items.size)
    }

    fun showErrorFooter() {
        error = true
        waitingMore = false
        // Turns the existing footer row into the error card in place, so the row count is
        // unchanged.
        notifyItemChanged(itemCount - 1)
    }

    fun hideErrorFooter() {
        waitingMore = false
        error = false
        notifyItemRemoved(items.size)

    }


    fun setData(data: List<Event>) {
        // New results replace the error footer too.
        error = false
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun appendData(data: List<Event>) {
        items.addAll(data)
        // Example: 10 items plus 5 new gives size 15, so positions 10 to 14 are reported as
        // inserted.
        notifyItemRangeInserted(items.size - data.size, data.size)
    }


    override fun getItemViewType(position: Int): Int {
        // Example: with 8 results and a footer, itemCount is 9 and only position 8 gets the footer
        // type.
        return if (position == itemCount - 1 && (waitingMore || error)) {
            ItemType.LoadingFooter.type
        } else {
            ItemType.Normal.type
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == ItemType.LoadingFooter.type) {
            val v = inflater.inflate(R.layout.partial_footer_loading, parent, false)
            FooterHolder(v)
        } else {
            ResultViewHolder(userRegistered, changeLikeState, inflater.inflate(R.layout.item_search_result,parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if(items.size > 0 && payloads.size > 0)
        Log.i("ChListener",items[position].subject+":"+payloads.toString())

        super.onBindViewHolder(holder, position, payloads)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ResultViewHolder) {
            holder.bind(items[position])
        } else if (holder is FooterHolder) {
            holder.bind()
        }
    }

    // One extra row for the loading or error footer
    override fun getItemCount(): Int {
        // Both flags together still add one row.
        return items.size + if (waitingMore) 1 else if (error) 1 else 0
    }


    class ResultViewHolder(val userRegistered: (action: String) -> Boolean,
                           val changeLikeState: (eventId: Int, isLike: Boolean) -> Unit,
                           val view: View) :
            RecyclerView.ViewHolder(view) {
        private val subjectName: TextView
        private val logo: ImageView
        private val classBook: TextView
        private val authorBook: TextView
        private val publishing: TextView
        private val year: TextView


        init {
            this.subjectName = view.findViewById(R.id.bookName)
            this.logo = view.findViewById(R.id.logo)
            this.classBook = view.findViewById(R.id.classBook)
            this.authorBook = view.findViewById(R.id.authorBook)
            this.publishing = view.findViewById(R.id.publishingBook)
            this.year = view.findViewById(R.id.year)
        }

        fun bind(event: Event) {

            // The first entry, if any; a second entry is shown as a range after " - ".
            var classInfo = event.class_school.getOrElse(0) { "" }
            // Example: ["5", "9"] gives "5 - 9" before the suffix; an empty list gives only the
            // suffix.
            classInfo += if (event.class_school.size > 1) {
                " - " + event.class_school[1]
            } else ""
            classInfo += " клас" + "c"
            classBook.text = classInfo
            subjectName.text = event.subject
            authorBook.text = "Авторы: " + event.authors
            publishing.text = "Издательство: " + event.publishing
            year.text = "Год выпуска: " + event.year
            // The cover URL is built from the API base and event.logo; on load failure the default
            // book drawable is shown.
            GlideApp.with(view.context)
                    .load(RestApi.base + "gdz/api/assets/icons_book/" + event.logo + ".jpg")
                    .error(R.drawable.ic_default_book)
                    .into(logo)

            // Set on every bind because holders are recycled and must open the event they
            // currently show.
            view.setOnClickListener {
                showDetails(event.id.id, event.subject!!)
            }

        }

        private fun showDetails(eventId: Int, subject: String = "") {
            itemView.context.startActivity<EventDetailsActivity>(
                    Pair("EVENT_ID", eventId),
                    Pair("EVENT_SUBJECT", subject))

        }


    }


    /**
     * Declared inner so bind can read waitingMore, serverError and reloadAction from the adapter.
     */
    inner class FooterHolder(containerView: View) :
            RecyclerView.ViewHolder(containerView) {

        val retry: ImageButton = containerView.findViewById(R.id.retry)
        private val card: CardView = containerView.findViewById(R.id.card)
        private val progressBar: ProgressBar = containerView.findViewById(R.id.progressBar)
        private val errorText: TextView = containerView.findViewById(R.id.errorText)

        fun bind() {
            retry.setOnClickListener { reloadAction.invoke() }
            // Taps on the card are forwarded to the retry button, so both run reloadAction.
            card.setOnClickListener { retry.performClick() }

            if (waitingMore) {
                card.visibility = View.GONE; progressBar.visibility = View.VISIBLE

            } else {
                card.visibility = View.VISIBLE;progressBar.visibility = View.GONE
                // serverError chooses the server message over the network message; it is only read
                // when the error card is visible.
                errorText.setText(if (serverError) R.string.server_dialog_title
                else R.string.network_dialog_title)

            }
        }
    }


}

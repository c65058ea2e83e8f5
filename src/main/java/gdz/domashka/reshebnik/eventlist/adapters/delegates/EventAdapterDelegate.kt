/*
 * Draws each event item of a RecyclerView list as a book card through the adapter-delegates
 * library, taking only positions that hold ListItem.EventItem. onCreateViewHolder inflates the
 * card, and the view holder looks up its child views once. onBindViewHolder passes the event to
 * bind, which fills the texts, loads the cover, builds the class caption and sets the click
 * handlers again. The follow icon's activated state shows event.id.favorite. A tap on it calls
 * changeLikeState only after userRegistered allows an add, or after the user confirms a removal in
 * a dialog. Tapping the card opens EventDetailsActivity.
 */
package gdz.domashka.reshebnik.eventlist.adapters.delegates

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate

import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.common.ListItem
import gdz.domashka.reshebnik.common.api.RestApi
import gdz.domashka.reshebnik.common.glide.GlideApp
import gdz.domashka.reshebnik.common.glide.GlideRequests
import gdz.domashka.reshebnik.data.db.Event
import gdz.domashka.reshebnik.eventDetails.EventDetailsActivity

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

/**
 * changeLikeState gets an event id and the new favorite flag; userRegistered gets an action name
 * and returns whether that action may go ahead.
 */
class EventAdapterDelegate(
    private val changeLikeState: (eventId: Int, favorite: Boolean) -> Unit,
    private val userRegistered: (action: String) -> Boolean,
    private val glideRequests: GlideRequests
) : AdapterDelegate<List<ListItem>>() {
    var period = "keys"
    /**
     * Drops the holder's reference to its event once the card leaves the window.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is EventAdapterDelegate.EventViewHolder)
            holder.item = null
    }
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is EventAdapterDelegate.EventViewHolder) {
        }
    }
    override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
        super.onViewRecycled(viewHolder)
        try {
            if (viewHolder is EventAdapterDelegate.EventViewHolder) {
            }
        } catch (e: Exception) {

        }
    }
    /**
     * Only EventItem positions come here, so other item types fall through to other delegates,
     * such as the footer delegate.
     */
    override fun isForViewType(items: List<ListItem>, position: Int): Boolean {
        return items[position] is ListItem.EventItem
    }
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return EventViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_event_card, parent, false),glideRequests
        )
    }


    /**
     * Payloads are ignored, so every bind rewrites the whole card. The casts assume isForViewType
     * picked this delegate and throw ClassCastException for any other holder or item.
     */
    override fun onBindViewHolder(
        items: List<ListItem>, position: Int,
        holder: RecyclerView.ViewHolder, payloads: MutableList<Any>
    ) {
        (holder as EventViewHolder).bind((items[position] as ListItem.EventItem).event)

    }

    /**
     * Inner, so the click handlers can reach the delegate's changeLikeState and userRegistered
     * callbacks.
     */
    inner class EventViewHolder(val view: View,private val glideRequests: GlideRequests) : RecyclerView.ViewHolder(view) {

        /**
         * The event last bound, set by bind and cleared on detach.
         */
        var item: Event? = null
        val bookName: TextView = view.findViewById(R.id.bookName)
        private val logo: ImageView = view.findViewById(R.id.logo)
        private val categoryLabel: TextView = view.findViewById(R.id.class_caption)
        val authorBook: TextView = view.findViewById(R.id.authorBook)
        val publishingBook: TextView = view.findViewById(R.id.publishingBook)
        val yearBook: TextView = view.findViewById(R.id.yearBook)
        internal val follow: ImageView = view.findViewById(R.id.follow)
        private val container: View = view.findViewById(R.id.container)



        fun bind(event: Event) {
            item = event
                bookName.text = event.subject
                authorBook.text = "Авторы: " + event.authors
                publishingBook.text = "Издательство: " + event.publishing
                yearBook.text = "Год выпуска: " + event.year
                // The cover URL is RestApi.base, the asset path, the event's logo name and ".jpg";
                // if the load fails, ic_default_book is shown.
                GlideApp.with(view.context)
                    .load("${RestApi.base}gdz/api/assets/icons_book/" + event.logo + ".jpg")
                    .error(R.drawable.ic_default_book)
                    .into(logo)

                // The caption is the first class, plus the second class after a dash when there is
                // more than one. For example, ["5", "9"] gives "5 - 9 класс". A missing or empty
                // list gives no class number.
                val caption = (event.class_school?.getOrNull(0) ?: "") +
                    (if ((event.class_school?.size ?: 0) > 1)
                    " - ${event.class_school?.get(1)}" else "") + " класс"

                categoryLabel.text = caption

                // The listener is replaced on each bind so that it acts on the event now shown,
                // not on one from an earlier use of a recycled holder.
                follow.setOnClickListener {

                    // checked is the state the tap asks for: an inactive icon means the user is
                    // adding a favorite.
                    val checked = !follow.isActivated
                    if (checked) {
                        // If userRegistered("favorite") returns false, the icon stays inactive and
                        // changeLikeState is not called.
                        if (userRegistered("favorite")) {
                            follow.isActivated = checked
                            changeLikeState.invoke(event.id.id, checked)
                            Toast.makeText(
                                itemView.context,
                                R.string.ico_added_to_favorite,
                                Toast.LENGTH_LONG
                            ).show()
                        } else
                            follow.isActivated = !checked
                    } else {
                        // Removing from favorites needs confirmation
                        val dialog = view.context.alert(
                            view.context.getString(R.string.unfollow_event, event.subject)
                        ) {
                            // Only a confirmed removal clears the icon, reports false through
                            // changeLikeState and shows the removal toast.
                            positiveButton(android.R.string.yes) {
                                follow.isActivated = checked
                                changeLikeState.invoke(event.id.id, checked)
                                Toast.makeText(
                                    itemView.context,
                                    R.string.ico_removed_from_favorite, Toast.LENGTH_LONG
                                ).show()
                            }
                            negativeButton(android.R.string.no) {
                                follow.isActivated = !checked
                            }
                        }.build() as AlertDialog
                        // The dialog can't be dismissed by back or an outside tap, so it closes
                        // only through yes or no, and each of these sets the icon's state.
                        dialog.setCancelable(false)
                        dialog.show()
                    }
                }
                // Set from the event's stored flag, so a recycled card shows this event's state. A
                // later rebind shows event.id.favorite again, whatever the icon showed before.
                follow.isActivated = event.id.favorite
                // A null subject opens the details with the default empty subject.
                view.setOnClickListener { showDetails(event.id.id, event.subject ?: "") }


            // Resets the background to transparent on every bind.
            container.background = ColorDrawable(Color.TRANSPARENT)
        }
        /**
         * The activity receives the id and subject as extras under the keys "EVENT_ID" and
         * "EVENT_SUBJECT".
         */
        fun showDetails(eventId: Int, subject: String = "") {
            itemView.context.startActivity<EventDetailsActivity>(
                "EVENT_ID" to eventId,
                "EVENT_SUBJECT" to subject
            )
        }
    }
}

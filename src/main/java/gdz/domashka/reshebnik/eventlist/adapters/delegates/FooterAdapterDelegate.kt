/*
 * Draws the footer row of the list for positions that hold ListItem.FooterItem. The item's two
 * flags choose between a progress bar while more items load and a card with an error message and a
 * retry button. A tap on the retry button or the card runs the reloadAction callback from the
 * owner.
 */
package gdz.domashka.reshebnik.eventlist.adapters.delegates

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate

import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.common.ListItem

class FooterAdapterDelegate(val reloadAction: () -> Unit) : AdapterDelegate<List<ListItem>>() {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return FooterHolder(
            inflater.inflate(R.layout.partial_footer_loading, parent, false),
            reloadAction
        )
    }

    override fun onBindViewHolder(
        items: List<ListItem>, position: Int,
        holder: RecyclerView.ViewHolder, payloads: MutableList<Any>
    ) {
        // Destructuring follows the component order of FooterItem, so the first component is read
        // as waitingMore and the second as serverError.
        val (waitingMore, serverError) = items[position] as ListItem.FooterItem
        (holder as FooterHolder).bind(waitingMore, serverError)
    }

    /**
     * Only footer items come here; event items go to EventAdapterDelegate.
     */
    override fun isForViewType(items: List<ListItem>, position: Int) = items[position] is ListItem.FooterItem

    class FooterHolder(containerView: View, val reloadAction: () -> Unit) : RecyclerView.ViewHolder(containerView) {

        private val retry = containerView.findViewById<ImageButton>(R.id.retry)
        private val card = containerView.findViewById<CardView>(R.id.card)
        private val progressBar = containerView.findViewById<ProgressBar>(R.id.progressBar)
        private val errorText = containerView.findViewById<TextView>(R.id.errorText)

        /**
         * waitingMore takes priority: when it is true the card is hidden whatever serverError is.
         * With waitingMore false, serverError true shows server_dialog_title and false shows
         * network_dialog_title.
         */
        fun bind(waitingMore: Boolean, serverError: Boolean) {
            Log.i("FOOTER", "I'm footer!")
            retry.setOnClickListener {reloadAction.invoke() }
            // The card forwards its tap to the retry button, so both run the same reload.
            card.setOnClickListener { retry.performClick() }
            if (waitingMore) {
                card.visibility = View.GONE
                progressBar.visibility = View.VISIBLE
            } else {
                card.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
                errorText.setText(
                    if (serverError) R.string.server_dialog_title else R.string.network_dialog_title
                )
            }
        }

    }
}

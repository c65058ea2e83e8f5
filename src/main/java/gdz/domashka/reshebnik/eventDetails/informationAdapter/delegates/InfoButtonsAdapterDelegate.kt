/*
 * Renders the row of follow and share buttons for an InformationItem.ButtonsItem inside a
 * delegate-based RecyclerView adapter. It forwards each tap, and passes the follow state from the
 * item to the views.
 */
package gdz.domashka.reshebnik.eventDetails.informationAdapter.delegates

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate

import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.common.inflate
import gdz.domashka.reshebnik.eventDetails.informationAdapter.InformationItem

class InfoButtonsAdapterDelegate : AdapterDelegate<List<InformationItem>>() {
    override fun onCreateViewHolder(parent: ViewGroup) = InfoButtonsViewHolder(parent.inflate(R.layout.item_ico_info_buttons))

    /**
     * The delegate manager uses this check to route positions. As a result, onBindViewHolder only
     * receives ButtonsItem entries, and its casts to the item and holder types hold.
     */
    override fun isForViewType(items: List<InformationItem>, position: Int) = items[position] is InformationItem.ButtonsItem

    override fun onBindViewHolder(items: List<InformationItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        val viewHolder = holder as InfoButtonsViewHolder
        val item = items[position]
        viewHolder.bind(item as InformationItem.ButtonsItem)
    }

    class InfoButtonsViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(buttons: InformationItem.ButtonsItem) {
            // The listeners and the activated flag are set again on every bind. A recycled row
            // therefore shows the current item's follow state and calls its callbacks, not those
            // of an earlier item.
            itemView.findViewById<ImageView>(R.id.follow).setOnClickListener { buttons.onFollowClick(it) }

            itemView.findViewById<ImageView>(R.id.follow).isActivated = buttons.followActivated
            itemView.findViewById<ImageView>(R.id.share).setOnClickListener { buttons.onShareClick(it) }
        }


    }
}

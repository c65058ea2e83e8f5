/*
 * Shows a row with the white paper button for the information list. The delegate claims
 * WhitePaperButtonItem entries, inflates their layout and binds the whitePaper view so that a tap
 * runs the item's action callback. The row has no other data, so binding only sets the click
 * listener.
 */
package gdz.domashka.reshebnik.eventDetails.informationAdapter.delegates

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate

import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.common.inflate
import gdz.domashka.reshebnik.eventDetails.informationAdapter.InformationItem

import kotlinx.android.synthetic.main.item_ico_info_white_paper.view.*

class WhitePaperAdapterDelegate : AdapterDelegate<List<InformationItem>>() {

    // The return type narrows to WhitePaperButtonViewHolder, while onBindViewHolder still casts
    // from the base holder.
    override fun onCreateViewHolder(parent: ViewGroup): WhitePaperButtonViewHolder {
        return WhitePaperButtonViewHolder(parent.inflate(R.layout.item_ico_info_white_paper))
    }

    override fun isForViewType(items: List<InformationItem>,
                               position: Int): Boolean {
        // This type check is what makes the casts in onBindViewHolder valid.
        return items[position] is InformationItem.WhitePaperButtonItem
    }

    // Payloads are ignored, so any rebind simply reattaches the listener.
    override fun onBindViewHolder(items: List<InformationItem>,
                                  position: Int,
                                  holder: RecyclerView.ViewHolder,
                                  payloads: MutableList<Any>) {

        (holder as WhitePaperButtonViewHolder).bind(items[position]
                                                            as InformationItem.WhitePaperButtonItem)
    }

    class WhitePaperButtonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(button: InformationItem.WhitePaperButtonItem) {
            // The listener is set again on each bind, so a recycled row calls the action of the
            // item bound most recently.
            itemView.whitePaper.setOnClickListener { button.action.invoke() }
        }
    }
}

/*
 * Renders a list of InformationItem rows, each drawn by the delegate that accepts its type.
 * setData swaps the whole list and redraws everything. followActivated edits the ButtonsItem in
 * place and redraws only its row.
 */
package gdz.domashka.reshebnik.eventDetails.informationAdapter

import com.hannesdorfmann.adapterdelegates3.ListDelegationAdapter
import gdz.domashka.reshebnik.eventDetails.informationAdapter.delegates.InfoButtonsAdapterDelegate
import gdz.domashka.reshebnik.eventDetails.informationAdapter.delegates.InfoHeadAdapterDelegate
import gdz.domashka.reshebnik.eventDetails.informationAdapter.delegates.SingleButtonAdapterDelegate
import gdz.domashka.reshebnik.eventDetails.informationAdapter.delegates.TextAdapterDelegate
import gdz.domashka.reshebnik.eventDetails.informationAdapter.delegates.TitleAdapterDelegate
import gdz.domashka.reshebnik.eventDetails.informationAdapter.delegates.WhitePaperAdapterDelegate

class InformationAdapter : ListDelegationAdapter<MutableList<InformationItem>>() {

    init {
        // Starts empty so setData and followActivated can clear and search it before any data
        // arrives.
        items = ArrayList()

        delegatesManager
            .addDelegate(InfoHeadAdapterDelegate())
            .addDelegate(InfoButtonsAdapterDelegate())
            .addDelegate(TitleAdapterDelegate())
            .addDelegate(WhitePaperAdapterDelegate())
            .addDelegate(TitleAdapterDelegate())
            .addDelegate(TextAdapterDelegate())
            .addDelegate(TitleAdapterDelegate())
            .addDelegate(SingleButtonAdapterDelegate())
    }

    fun setData(data: List<InformationItem>) {
        // Clears and refills the same list object rather than replacing it.
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun followActivated(checked: Boolean) {
        // A ButtonsItem must already be in the list; the first one found is updated.
        val item = items.find { it is InformationItem.ButtonsItem } as InformationItem.ButtonsItem
        item.followActivated = checked
        notifyItemChanged(items.indexOf(item))
    }
}

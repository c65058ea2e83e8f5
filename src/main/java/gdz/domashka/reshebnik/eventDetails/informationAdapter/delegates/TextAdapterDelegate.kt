/*
 * Shows a nested list inside one row of the information list. The delegate claims ListContent
 * items, inflates a layout that contains an inner RecyclerView, and on each bind gives that inner
 * list a vertical LinearLayoutManager and an AdapterContent built from the item's arrayContent.
 */
package gdz.domashka.reshebnik.eventDetails.informationAdapter.delegates

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate

import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.common.inflate
import gdz.domashka.reshebnik.eventDetails.informationAdapter.InformationItem
import gdz.domashka.reshebnik.eventDetails.informationAdapter.adapterContent.AdapterContent

class TextAdapterDelegate : AdapterDelegate<List<InformationItem>>() {

    /**
     * Returns TextViewHolder rather than the base type, which the override allows, although
     * onBindViewHolder still receives and casts the base type.
     */
    override fun onCreateViewHolder(parent: ViewGroup): TextViewHolder {
        return TextViewHolder(parent.inflate(R.layout.recycler_content_item))
    }

    override fun isForViewType(items: List<InformationItem>,
                               position: Int): Boolean {
        // Matching only ListContent entries is what makes the cast in onBindViewHolder hold.
        return items[position] is InformationItem.ListContent
    }

    override fun onBindViewHolder(items: List<InformationItem>,
                                  position: Int,
                                  holder: RecyclerView.ViewHolder,
                                  payloads: MutableList<Any>) {

        (holder as TextViewHolder).bind(items[position]
                                                as InformationItem.ListContent)
    }

    class TextViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looked up once when the holder is created and reused across binds.
         */
        var recycler_job: RecyclerView = view.findViewById(R.id.recycler_job)

        /**
         * Both the layout manager and the adapter are created fresh on each bind, so the inner
         * list always shows the current item's content, with the item supplying the Context for
         * the layout manager.
         */
        fun bind(item: InformationItem.ListContent) {
            recycler_job.layoutManager = LinearLayoutManager(item.context)
            recycler_job.adapter = AdapterContent(item.arrayContent)
        }
    }
}

/*
 * Renders a section subtitle row that has an info button, for a list of InformationItem entries.
 * The adapter-delegates library picks this delegate when isForViewType reports a
 * SubTitleWithButtonItem at a position, then calls onCreateViewHolder and onBindViewHolder. The
 * view holder copies the item's title, hides the rating view, runs the item's infoClick callback
 * on a button tap and tints the button icon with the primary color.
 */
package gdz.domashka.reshebnik.eventDetails.informationAdapter.delegates

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate

import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.common.inflate
import gdz.domashka.reshebnik.eventDetails.informationAdapter.InformationItem

import kotlinx.android.synthetic.main.item_ico_info_subtitle_with_button.view.*

class SubTitleWithButtAdapterDelegate :
        AdapterDelegate<List<InformationItem>>() {

    // Inflates the subtitle-with-button layout into the parent and wraps it in a holder, so bind
    // can reach its title, rating and infoButton views.
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return SubTitleWithButtViewHolder(parent.inflate(R.layout.item_ico_info_subtitle_with_button))
    }

    // Matches only SubTitleWithButtonItem entries, which is what lets onBindViewHolder cast the
    // item and holder without checking.
    override fun isForViewType(items: List<InformationItem>,
                               position: Int): Boolean {
        return items[position] is InformationItem.SubTitleWithButtonItem
    }

    // The payloads are ignored, so every bind redraws the whole row.
    override fun onBindViewHolder(items: List<InformationItem>,
                                  position: Int,
                                  holder: RecyclerView.ViewHolder,
                                  payloads: MutableList<Any>) {

        (holder as SubTitleWithButtViewHolder).bind(items[position]
                                                            as InformationItem.SubTitleWithButtonItem)
    }

    // Holds no state of its own and reads its child views from itemView each time bind runs.
    class SubTitleWithButtViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: InformationItem.SubTitleWithButtonItem) {
            itemView.title.text = item.title
            // INVISIBLE rather than GONE keeps the rating's space in the layout while hiding it in
            // this row.
            itemView.rating.visibility = View.INVISIBLE

            // The listener is replaced on every bind, so a recycled row always calls back to the
            // item bound most recently.
            itemView.infoButton.setOnClickListener { item.infoClick.invoke() }
            itemView.infoButton.drawable.apply {
                // The safe call skips tinting when the button has no drawable, and MULTIPLY blends
                // the primary color into the icon's existing pixels.
                this?.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(itemView.context,
                                                                                    R.color.colorPrimary),
                        PorterDuff.Mode.MULTIPLY)
            }
        }

    }
}

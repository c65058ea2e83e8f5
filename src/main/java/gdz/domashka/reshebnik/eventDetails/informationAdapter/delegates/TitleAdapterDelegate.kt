/*
 * Renders a plain title row for the information list. Unlike the other delegates, it builds its
 * view in code with Anko instead of inflating a layout. TitleView makes a single TextView with a
 * typeface, color, size and margins. TitleViewHolder sets the item's title on it. isForViewType
 * selects TitleItem entries, and the delegates manager uses that answer to route creation and
 * binding here.
 */
package gdz.domashka.reshebnik.eventDetails.informationAdapter.delegates

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate

import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.common.getMedium
import gdz.domashka.reshebnik.common.viewUtils.getPx
import gdz.domashka.reshebnik.eventDetails.informationAdapter.InformationItem

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class TitleAdapterDelegate : AdapterDelegate<List<InformationItem>>() {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        // AnkoContext.create is given the parent so that its context and theme are used for the
        // new view.
        return TitleViewHolder(TitleView().createView(AnkoContext.create(parent.context, parent)))
    }

    override fun isForViewType(items: List<InformationItem>,
                               position: Int): Boolean {
        // Only TitleItem entries match, which is what makes the casts in onBindViewHolder valid.
        return items[position] is InformationItem.TitleItem
    }

    override fun onBindViewHolder(items: List<InformationItem>,
                                  position: Int,
                                  holder: RecyclerView.ViewHolder,
                                  payloads: MutableList<Any>) {

        (holder as TitleViewHolder).bind(items[position] as InformationItem.TitleItem)
    }

    /**
     * The holder treats the whole itemView as the TextView, because TitleView returns the TextView
     * itself as the root.
     */
    class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: InformationItem.TitleItem) {
            (itemView as TextView).text = item.title
        }
    }

    /**
     * The text starts empty and bind fills it in later, so one created view can be recycled across
     * different titles.
     */
    class TitleView : AnkoComponent<ViewGroup> {
        override fun createView(ui: AnkoContext<ViewGroup>): View {
            // With ui.apply, the TextView added inside becomes ui.view, which is then returned as
            // the row's root view.
            return ui.apply {
                textView("") {
                    typeface = getMedium()
                    textColor = ContextCompat.getColor(context, R.color.primaryDarkText)
                    // The float size is in scaled pixels, as Android's TextView.textSize setter
                    // defines it.
                    textSize = 16f
                }.layoutParams = ViewGroup.MarginLayoutParams(matchParent,
                                                                 wrapContent)
                        .apply {
                            // Each margin value is passed through getPx, and the right margin is
                            // left at zero.
                            topMargin = 8.getPx()
                            bottomMargin = 4.getPx()
                            leftMargin = 16.getPx()
                        }

            }.view
        }

    }
}

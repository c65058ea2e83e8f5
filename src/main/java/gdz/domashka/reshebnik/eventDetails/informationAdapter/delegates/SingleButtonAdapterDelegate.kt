/*
 * Renders a SingleButtonItem as a single button built in code with Anko rather than from an XML
 * layout. onCreateViewHolder builds the styled Button, and bind sets its label and routes taps to
 * the item's action. Because the holder's view is that Button itself, bind can cast itemView
 * straight to Button.
 */
package gdz.domashka.reshebnik.eventDetails.informationAdapter.delegates

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate

import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.common.getMedium
import gdz.domashka.reshebnik.common.setBackgroundTintWithCornersSate
import gdz.domashka.reshebnik.common.viewUtils.getPx
import gdz.domashka.reshebnik.eventDetails.informationAdapter.InformationItem

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.textColor
import org.jetbrains.anko.themedButton

class SingleButtonAdapterDelegate : AdapterDelegate<List<InformationItem>>() {
    override fun onBindViewHolder(items: List<InformationItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        val viewHolder = holder as SingleViewHolder
        val item = items[position]
        viewHolder.bind(item as InformationItem.SingleButtonItem)
    }

    /**
     * Only SingleButtonItem positions reach this delegate, so the casts in onBindViewHolder hold.
     */
    override fun isForViewType(items: List<InformationItem>, position: Int): Boolean = items[position] is InformationItem.SingleButtonItem

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        // Each call builds a new Button. Its layout params and background are applied inside
        // createView before it is returned.
        return SingleViewHolder(SingleButtonView().createView(AnkoContext.create(parent.context, parent)))
    }


    class SingleViewHolder(view: View) : RecyclerView.ViewHolder(view){
        fun bind(item: InformationItem.SingleButtonItem) {
            (itemView as Button).text = item.title
            // The click listener is reset on every bind, so a recycled button runs the action of
            // the item currently bound to it.
            itemView.setOnClickListener{item.action()}
        }
    }

    class SingleButtonView : AnkoComponent<ViewGroup> {
        override fun createView(ui: AnkoContext<ViewGroup>): View {
            val button = with(ui) {
                themedButton(R.style.WhiteColoredButton) {
                    typeface = getMedium()
                    textColor = ContextCompat.getColor(context, R.color.primaryDarkText)
                    setAllCaps(true)
                    textSize = 12f
                }
            }
            // The margin params are set after the button is created: 8 above and below and 16 on
            // each side, each passed through getPx. Width and height wrap the button's content.
            button.layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = getPx(8)
                bottomMargin = getPx(8)
                leftMargin = getPx(16)
                rightMargin = getPx(16)
            }
            // The background is applied last, after the text styling and layout params, with white
            // as the colour.
            button.context.setBackgroundTintWithCornersSate(button, Color.WHITE)
            return button
        }

    }

}

/*
 * Fills the book header row for an InformationItem.HeadItem. The subject, publisher, year, class
 * range and authors go into text views with fixed labels. The cover image is loaded with Glide
 * from RestApi.base under icons_book, using logoLink as the file name.
 */
package gdz.domashka.reshebnik.eventDetails.informationAdapter.delegates

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates3.AdapterDelegate

import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.common.inflate
import gdz.domashka.reshebnik.common.api.RestApi
import gdz.domashka.reshebnik.common.glide.GlideApp
import gdz.domashka.reshebnik.eventDetails.informationAdapter.InformationItem

class InfoHeadAdapterDelegate : AdapterDelegate<List<InformationItem>>() {
    /**
     * Claims only HeadItem positions, which is why onBindViewHolder can cast both the item and the
     * holder directly.
     */
    override fun isForViewType(items: List<InformationItem>, position: Int) = items[position] is InformationItem.HeadItem

    override fun onCreateViewHolder(parent: ViewGroup) =
            InformationHeadViewHolder(parent.inflate(R.layout.item_ico_info_head))

    override fun onBindViewHolder(items: List<InformationItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        val viewHolder = holder as InformationHeadViewHolder
        val item = items[position] as InformationItem.HeadItem
        viewHolder.bind(item)
    }


    class InformationHeadViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(item: InformationItem.HeadItem) {

            itemView.findViewById<TextView>(R.id.bookSubject).text = item.subjectBook
            // The labels are literal strings, so the publisher and year labels appear even when
            // those fields are empty.
            itemView.findViewById<TextView>(R.id.bookPublishing).text = "Издательство: ${item.publishing}"
            itemView.findViewById<TextView>(R.id.yearBook).text = "Год выпуска: ${item.year}"
            // Two or more classes show as a range of the first two, e.g. [5, 9] gives "5 - 9". One
            // class shows alone, and none shows no class number.
            val bookClass = if (item.class_school.size > 1) {
                "${item.class_school[0]} - ${item.class_school[1]}"
            } else {
                item.class_school.getOrElse(0) { "" }
            }
            // A fixed suffix is always appended, so an empty class_school still produces the
            // suffix, preceded by a space.
            itemView.findViewById<TextView>(R.id.bookClass).text = "$bookClass клас\u0063"
            itemView.findViewById<TextView>(R.id.bookAuthor).text = "Авторы: ${item.author}"
            // If the image fails to load, the grey rectangle drawable is shown instead. For
            // example, logoLink "math7" requests .../icons_book/math7.jpg.
            GlideApp.with(itemView)
                .load(RestApi.base + "gdz/api/assets/icons_book/" + item.logoLink + ".jpg")
                .error(R.drawable.shape_grey_rect)
                .into(itemView.findViewById<ImageView>(R.id.logo))
        }


    }
}

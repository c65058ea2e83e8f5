/*
 * Shows solution previews in a RecyclerView. Each entry string is split into a number, shown as
 * the title, and a file name, used to load an image with Glide from RestApi.base under the patch
 * folder. A tap on a row passes the position it was bound with to clickListener.
 */
package gdz.domashka.reshebnik.eventDetails.informationAdapter.adapterContent

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.common.api.RestApi
import gdz.domashka.reshebnik.common.glide.GlideApp

class AdapterPreview(val patch: String, val clickListener: (pos: Int) -> Unit, val entries: List<String>) : RecyclerView.Adapter<AdapterPreview.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_content_preview, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bindItems(patch, clickListener, entries[position], position)
    }

    override fun getItemCount(): Int {
        return entries.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(patch: String, clickListener: (pos: Int) -> Unit, titleContent: String, position: Int) {
            val titleView = itemView.findViewById(R.id.item_content_title) as TextView
            val imageView = itemView.findViewById(R.id.image_content) as ImageView
            // Each entry must contain a '|' separator. For "12|a7", the title shows number 12 and
            // the image loads from .../books/$patch/a7.jpg. Without a separator the split gives
            // one part, index 1 is missing, and the bind throws.
            val numberProblem = titleContent.split("|")
            titleView.text = "Решение "+numberProblem[0]
            GlideApp.with(itemView)
                .load(RestApi.base+"gdz/api/assets/books/$patch/${numberProblem[1]}.jpg")
                .error(R.drawable.error_content_default)
                .into(imageView)
            // The listener is replaced on every bind, so a recycled row reports its new position
            // rather than an old one.
            itemView.setOnClickListener {
                clickListener(position)
            }
        }
    }
}

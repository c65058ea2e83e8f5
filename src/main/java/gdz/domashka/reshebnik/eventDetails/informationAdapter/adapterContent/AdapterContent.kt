/*
 * Shows a list of strings in a RecyclerView, one row per entry. Each row is inflated from
 * item_content_list, and its title view is set to the string at that row's position.
 */
package gdz.domashka.reshebnik.eventDetails.informationAdapter.adapterContent

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import gdz.domashka.reshebnik.R

class AdapterContent(val titles: ArrayList<String>) : RecyclerView.Adapter<AdapterContent.ViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_content_list, parent,false)
        return ViewHolder(v)
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position is always below titles.size, because getItemCount reports that size. If the
        // list changes later, the adapter must be notified so the two stay in step.
        holder.bindItems(titles[position])
    }
    override fun getItemCount(): Int {
        return titles.size
    }
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(titleContent: String) {
            val view = itemView.findViewById(R.id.item_content_title) as TextView
            view.text = titleContent
        }
    }
}

/*
 * Shows one category's names as rows that can be tapped. A tap anywhere on a row's `cat_panel`
 * sends this adapter's `filter` value and the row position to `clickListener`, then calls
 * `clickClose`.
 */
package gdz.domashka.reshebnik.filter.dialog.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import gdz.domashka.reshebnik.R
import android.view.View

class AdapterListFilter(
    val filter: Int,
    val clickListener: (Int, Int) -> Unit,
    val clickClose: () -> Unit,
    private var items: ArrayList<String>
) : RecyclerView.Adapter<AdapterListFilter.ViewHolder>() {

    class ViewHolder(row: View) : RecyclerView.ViewHolder(row) {
        var title: TextView? = row.findViewById(R.id.name)
        var cat_panel: LinearLayout? = row.findViewById(R.id.cat_panel)

    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: AdapterListFilter.ViewHolder, position: Int) {
        val model = items[position]
        holder.title?.text = model
        // The position is fixed when the row binds. If the inflated row has no `cat_panel`, the
        // safe call leaves it with no tap handler. `clickListener` always runs before
        // `clickClose`.
        holder.cat_panel?.setOnClickListener {
            clickListener(this.filter, position)
            clickClose()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_category_list, parent, false)
        )
    }

}

/*
 * Binds one list row per filter category, showing the category title and the currently chosen
 * option, and opens a selection dialog when the row's panel is tapped. Each row's options come
 * from list_filter at the same index, and the current choice is an option index taken from the
 * three constructor values. When an option is picked in the dialog, control returns to the row:
 * saveFilterParams reports the choice through checkListener, the row's label changes to the picked
 * option, and enableApply is called.
 */
package gdz.domashka.reshebnik.filter.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.common.UserInfo
import gdz.domashka.reshebnik.filter.dialog.EditFilterDialog

/**
 * The three filter_event_* values are option indexes into rows 0, 1 and 2 of list_filter.
 */
class AdapterFilter(
    val context: Context,
    val filter_event_class: Int,
    val filter_event_subject: Int,
    val filter_event_publishing: Int,
    val fragmentManager: FragmentManager,
    val checkListener: (Int, Int) -> Unit,
    val enableApply: () -> Unit,
    private var list_filter: List<ArrayList<String>>
    ) : RecyclerView.Adapter<AdapterFilter.ViewHolder>() {

    /**
     * Looks up the row's views once, when the holder is created, and keeps them as nullable fields
     * so binding can skip a view that is absent.
     */
    class ViewHolder(row: View) : RecyclerView.ViewHolder(row) {
        var title_book: TextView? = null
        var add_options: TextView? = null
        var params_filter: TextView? = null
        var panel: LinearLayout? = null

        init {
            title_book = row.findViewById<TextView>(R.id.title_book)
            add_options = row.findViewById<TextView>(R.id.additionalOptions)
            params_filter = row.findViewById<TextView>(R.id.params_filter)
            panel = row.findViewById<LinearLayout>(R.id.panel)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_filter_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list_filter.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Example: position 1 gives SUBJECT and the subject index, so with filter_event_subject =
        // 3 the row shows list_filter[1][3].
        val categories = enum_filter(position)
        // Row 0 is the class filter, row 1 the subject filter, the rest the publishing filter
        val params = when(position) {
            0 -> filter_event_class
            1 -> filter_event_subject
            else -> filter_event_publishing
        }

        holder.params_filter?.text = textParamsClass(position, params)

        holder.add_options?.text = context.getString(R.string.resource_class, categories.getTitle_name() )
        holder.title_book?.text = categories.getOptionText()

        // The listener captures this position, passes that row's option list to the dialog and, on
        // a pick, rewrites this holder's label and calls enableApply.
        holder.panel?.setOnClickListener {
            val listSelect = list_filter[position]

            if (listSelect != null) {
                showEditFilterDialog(
                    filter_event = position,
                    fragmentManager = fragmentManager,
                    titleText = categories.getTitle_name(),
                    clickListener = { filter_event: Int, pos: Int ->
                        holder.params_filter?.text = saveFilterParams(filter_event, pos)
                        enableApply()
                    },
                    listSelect = listSelect
                )
            }
        }
    }

    /**
     * Returns the option text for a row and an option index; an index outside that row's list
     * throws.
     */
    fun textParamsClass(filter_event: Int, pos: Int): String {
        return list_filter[filter_event][pos]
    }

    /**
     * Reports the pick to checkListener first, then returns the same text textParamsClass would
     * give for it.
     */
    fun saveFilterParams(filter_event: Int, pos: Int): String {
        checkListener(filter_event, pos)

        return list_filter[filter_event][pos]
    }

    /**
     * Maps row positions to categories: 1 and 2 are explicit, and 0 or any other position falls
     * back to CLASS.
     */
    fun enum_filter(pos: Int): UserInfo.EnumFilterCategory {
        return when (pos) {
            1 -> UserInfo.EnumFilterCategory.SUBJECT
            2 -> UserInfo.EnumFilterCategory.PUBLISHING
            else -> UserInfo.EnumFilterCategory.CLASS
        }
    }

    internal fun showEditFilterDialog(
        filter_event: Int,
        fragmentManager: FragmentManager,
        titleText: String,
        clickListener: (Int, Int) -> Unit,
        listSelect: ArrayList<String>
        ) {
        // Shown under the tag FILTER_DIALOG; the callback is handed to the dialog instance itself,
        // not through its Bundle.
        EditFilterDialog.newInstance(filter_event, clickListener, titleText, listSelect).show(fragmentManager, "FILTER_DIALOG")
    }
}

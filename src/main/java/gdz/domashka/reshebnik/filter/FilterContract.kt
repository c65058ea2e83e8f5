/*
 * Defines the filter screen's presenter and view: the presenter loads categories, records choices,
 * applies or resets them, and the view toggles Apply and shows selections.
 */
package gdz.domashka.reshebnik.filter

interface FilterContract {

    interface Presenter {
        fun loadCategories()

        fun changeFilterState(filter_event: Int, position: Int)

        fun applyChanges()

        fun reset()
    }

    interface View {
        fun enableApply(enable: Boolean)

        fun setData(
            list: List<ArrayList<String>>, filter_event_class: Int, filter_event_subject: Int, filter_event_publishing: Int)
    }
}

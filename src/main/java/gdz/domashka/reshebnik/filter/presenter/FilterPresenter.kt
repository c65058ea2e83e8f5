/*
 * Keeps the dialog's working choice of class, subject and publishing as indices into three name
 * lists, starting from a snapshot of `UserInfo`. `loadCategories` reads the names from Room and
 * pushes the lists and the current choice to the view. `changeFilterState` and `reset` change the
 * choice, then turn Apply on or off by comparing it with the snapshot. `applyChanges` writes the
 * choice back to `UserInfo`. `reset` reuses `listCategory`, so `loadCategories` must run first.
 */
package gdz.domashka.reshebnik.filter.presenter

import gdz.domashka.reshebnik.common.UserInfo
import gdz.domashka.reshebnik.data.db.DataBaseRoom
import gdz.domashka.reshebnik.filter.FilterContract

class FilterPresenter(val viewState: FilterContract.View) : FilterContract.Presenter {

    private val listCategory = mutableListOf<ArrayList<String>>()
    private var filter_class: Int = 0
    private var filter_subject: Int = 0
    private var filter_publishing: Int = 0

    /**
     * Read once, when the presenter is built. Later writes to `UserInfo`, including those from
     * `applyChanges`, don't change it, so Apply is always judged against the state the dialog
     * opened with.
     */
    private val filter_event_class = UserInfo.filter_class
    private val filter_event_subject = UserInfo.filter_subject
    private val filter_event_publishing = UserInfo.filter_publishing

    override fun loadCategories() {
        filter_class = filter_event_class
        filter_subject = filter_event_subject
        filter_publishing = filter_event_publishing

        val clsList = ArrayList<String>()
        val subList = ArrayList<String>()
        val pubList = ArrayList<String>()

        val db = DataBaseRoom.getInstance()

        // Each list gets a " - " entry at index 0, which `reset` selects, so index N is the N-th
        // category.
        clsList.add(" - ")
        subList.add(" - ")
        pubList.add(" - ")

        // The first list of each stream, waited for: the rows read these lists by index as soon as
        // they bind.
        clsList.addAll(db.classDao().getAllFlowableName().blockingFirst())
        subList.addAll(db.subjectsDao().getAllFlowableSubjects().blockingFirst())
        pubList.addAll(db.publishingDao().getAllFlowablePublishings().blockingFirst())

        // The order is class, subject, publishing, the same order as the codes 0, 1 and other that
        // `changeFilterState` switches on.
        listCategory.add(clsList)
        listCategory.add(subList)
        listCategory.add(pubList)

        viewState.setData(
            listCategory,
            filter_class,
            filter_subject,
            filter_publishing
        )

        // Right after loading, the working choice equals the snapshot, so Apply starts disabled.
        viewState.enableApply(false)

    }


    override fun changeFilterState(
        filter_event: Int,
        position: Int
    ) {
        // 0 - class, 1 - subject, anything else - publishing
        when (filter_event) {
            0 -> filter_class = position
            1 -> filter_subject = position
            else -> filter_publishing = position
        }
        checkApplyEnable()
    }

    /**
     * Apply is enabled only while some index differs from the snapshot. For example, with a
     * snapshot of (2, 0, 0), picking class 2 again keeps Apply off, while picking subject 3 turns
     * it on.
     */
    private fun checkApplyEnable() {
        val changed = filter_class != filter_event_class ||
                filter_subject != filter_event_subject ||
                filter_publishing != filter_event_publishing
        viewState.enableApply(changed)
    }

    override fun applyChanges() {
        UserInfo.filter_class = filter_class
        UserInfo.filter_subject = filter_subject
        UserInfo.filter_publishing = filter_publishing
    }

    /**
     * Zero selects the " - " entry in all three lists. If the snapshot was already all zeros,
     * `checkApplyEnable` leaves Apply disabled.
     */
    override fun reset() {
        filter_class = 0
        filter_subject = 0
        filter_publishing = 0
        viewState.setData(
            listCategory,
            filter_class,
            filter_subject,
            filter_publishing
        )
        checkApplyEnable()
    }
}

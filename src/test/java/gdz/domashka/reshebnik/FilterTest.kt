/*
 * Tests for the category filter. One test picks a class, a subject and a publisher in
 * FilterActivity's dialogs, applies them and checks the stored UserInfo filters. It then hands the
 * result back to MainScreen and checks the recreated screen's filtered books and lit menu icon.
 * Another drives FilterPresenter through a stub view to trace when Apply is enabled and what Reset
 * stores. A third builds the events request, without sending it, to read the filter string made
 * from the stored values.
 */
package gdz.domashka.reshebnik

import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.TextView
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.hannesdorfmann.adapterdelegates3.ListDelegationAdapter
import gdz.domashka.reshebnik.common.ListItem
import gdz.domashka.reshebnik.common.UserInfo
import gdz.domashka.reshebnik.common.api.RestApi
import gdz.domashka.reshebnik.data.db.DataBaseRoom
import gdz.domashka.reshebnik.filter.FilterContract
import gdz.domashka.reshebnik.filter.presenter.FilterPresenter
import gdz.domashka.reshebnik.filter.view.FilterActivity
import gdz.domashka.reshebnik.main.view.MainScreen
import okhttp3.FormBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class FilterTest : AppTest() {
    @Suppress("UNCHECKED_CAST")
    private fun MainScreen.books() = (findViewById<RecyclerView>(R.id.events).adapter as ListDelegationAdapter<List<ListItem>>)
        .items.filterIsInstance<ListItem.EventItem>().map { it.event.id.id }

    /**
     * The indicator is a layer of the filter menu icon. Its alpha is 0 with no filter stored and
     * 255 once one is.
     */
    private fun MainScreen.indicatorAlpha() = ((findViewById<ActionMenuItemView>(R.id.action_category_filter).itemData.icon
        as LayerDrawable).findDrawableByLayerId(R.id.ic_indicator)).alpha

    /**
     * The stored filters in the fixed order class, subject, publishing.
     */
    private fun filters() = listOf(UserInfo.filter_class, UserInfo.filter_subject, UserInfo.filter_publishing)

    @Test
    fun pickedOptionsFilterTheMainListAndLightTheIcon() {
        val main = startSyncedMain()
        waitUntil { main.books().size == 10 }
        assertEquals(0, main.indicatorAlpha())
        main.findViewById<View>(R.id.action_category_filter).performClick()
        val filter = startNext(main, FilterActivity::class.java)
        val rows = filter.findViewById<RecyclerView>(R.id.recycler_filter)
        val apply = filter.findViewById<View>(R.id.apply)
        // Apply stays off while the selection equals the stored filters.
        assertFalse(apply.isEnabled)
        // Each triple holds a filter row, the option to pick in its dialog and the label that row
        // should then show. Here each picked position equals the id stored later: 7, 3 and 2.
        for ((row, pick, label) in listOf(Triple(0, 7, "7"), Triple(1, 3, "Алгебра"), Triple(2, 2, "Мнемозина"))) {
            rows.row(row).performClick()
            val dialog = { filter.supportFragmentManager.findFragmentByTag("FILTER_DIALOG") }
            waitUntil { dialog()?.view != null }
            dialog()!!.requireView().findViewById<RecyclerView>(R.id.recycler).row(pick).performClick()
            waitUntil { dialog() == null }
            assertEquals(label, rows.row(row).findViewById<TextView>(R.id.params_filter).text.toString())
        }
        assertEquals(3, rows.adapter!!.itemCount)
        assertTrue(apply.isEnabled)
        apply.performClick()
        assertTrue(filter.isFinishing)
        assertEquals(listOf(7, 3, 2), filters())

        // receiveResult hands the filter's result code back to the main screen.
        shadowOf(main).receiveResult(filter.intent, shadowOf(filter).resultCode, null)
        // MainScreen recreates itself on the filter's result.
        val resumed = { ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).filterIsInstance<MainScreen>().single() }
        // The identity check makes sure the books are read from the new instance and not the one
        // that received the result.
        waitUntil { resumed() !== main && resumed().books() == listOf(12, 13) }
        assertEquals(255, resumed().indicatorAlpha())
    }

    @Test
    fun applyIsOnWhileTheSelectionDiffersAndResetClearsTheStoredFilter() {
        UserInfo.filter_class = 7
        UserInfo.filter_publishing = 2
        val states = mutableListOf<Boolean>()
        val view = object : FilterContract.View {
            override fun enableApply(enable: Boolean) { states.add(enable) }
            override fun setData(list: List<ArrayList<String>>, filter_event_class: Int, filter_event_subject: Int, filter_event_publishing: Int) {}
        }
        // Stored class 7 and publishing 2. Loading matches them, so Apply is off. Class 5 differs
        // (on), class 7 matches again (off), subject 3 differs (on). Reset clears a selection that
        // differs from the stored one (on), and applyChanges stores zeros.
        FilterPresenter(view).apply { loadCategories(); changeFilterState(0, 5); changeFilterState(0, 7); changeFilterState(1, 3); reset(); applyChanges() }
        assertEquals(listOf(false, true, false, true, true), states)
        assertEquals(listOf(0, 0, 0), filters())
        // With nothing stored, Reset leaves Apply off.
        states.clear()
        // With nothing stored, loading and a reset both leave the selection equal to the stored
        // filters.
        FilterPresenter(view).apply { loadCategories(); reset() }
        assertEquals(listOf(false, false), states)
    }

    @Test
    fun theFilterStringJoinsTheSetFiltersInOrder() {
        // The request is only built, not sent. Its form body is turned into a name-to-value map to
        // read the "filter" field.
        fun sent() = (RestApi.getEventsByKey("keys", 0).request().body() as FormBody).let { b -> (0 until b.size()).associate { b.name(it) to b.value(it) }["filter"] }
        assertEquals("", sent())
        UserInfo.filter_class = 5
        UserInfo.filter_publishing = 3
        // Set filters join as "name,value" with "|" in the order class, subject, publishing. A
        // value of -1 or 0 leaves its part out, as the last case shows.
        assertEquals("class,5|publishing,3", sent())
        UserInfo.filter_subject = 4
        assertEquals("class,5|subject,4|publishing,3", sent())
        UserInfo.filter_class = -1
        UserInfo.filter_publishing = 0
        assertEquals("subject,4", sent())
    }
}

/*
 * Robolectric tests for the main screen's book list, which is an EventsAdapter in the events
 * recycler. ids() reads the book ids from the adapter's event items. A list counts as ready once
 * it holds ids 1 to 10 and has attached rows. The tests cover paging on scroll, a failed refresh
 * and its retry, opening a book and guest or signed-in likes. They also unit-test
 * InfiniteScrollListener against a stub layout manager, and check repository listeners and late
 * answers after the screen is gone.
 */
package gdz.domashka.reshebnik

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import gdz.domashka.reshebnik.common.ListItem
import gdz.domashka.reshebnik.data.db.Event
import gdz.domashka.reshebnik.data.models.ParamsModel
import gdz.domashka.reshebnik.dialogs.AuthRequiredDialog
import gdz.domashka.reshebnik.eventDetails.EventDetailsActivity
import gdz.domashka.reshebnik.eventlist.adapters.EventsAdapter
import gdz.domashka.reshebnik.main.view.MainScreen
import gdz.domashka.reshebnik.repositories.EventsRepository
import gdz.domashka.reshebnik.repositories.RequestCompleteListener
import gdz.domashka.reshebnik.ui.planets.EventsFragment
import gdz.domashka.reshebnik.ui.utils.InfiniteScrollListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class BookListTest : AppTest() {
    private lateinit var main: MainScreen
    private val list get() = main.findViewById<RecyclerView>(R.id.events)
    /**
     * The fragment is looked up by its key on every use rather than held, so it is the current
     * instance.
     */
    private val fragment get() = EventsFragment.getInstance("keys")
    private fun ids() = (list.adapter as EventsAdapter).items.filterIsInstance<ListItem.EventItem>().map { it.event.id.id }

    private fun openList() {
        main = start(MainScreen::class.java)
        // childCount > 0 makes sure rows are attached before a test clicks them.
        waitUntil { ids() == (1..10).toList() && list.childCount > 0 }
    }

    @Test
    fun pagesLoadOnScrollRefreshAndRetryAndABookOpens() {
        openList()
        // Scrolling far past the end loads the second page, which brings the ids up to 20.
        list.scrollBy(0, 100000)
        waitUntil { ids() == (1..20).toList() }
        main.findViewById<View>(R.id.navigation_now).performClick()
        waitUntil { (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0 }
        // A wrong api.secret makes the refresh request fail. The finally block restores the
        // property so the retry and later tests reach the backend.
        System.setProperty("api.secret", "wrong")
        try {
            (fragment as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            // After the failed refresh, the only item left is the footer, whose retry button
            // reloads the first page.
            waitUntil { (list.adapter as EventsAdapter).items.singleOrNull() is ListItem.FooterItem }
        } finally { System.setProperty("api.secret", "local-secret") }
        list.row(0).findViewById<View>(R.id.retry).performClick()
        waitUntil { ids() == (1..10).toList() }

        // Rows hold ids 1 to 10 in order, so row 2 is book 3.
        list.row(2).performClick()
        val details = shadowOf(main).nextStartedActivity
        assertEquals(EventDetailsActivity::class.java.name, details.component?.className)
        assertEquals(3, details.getIntExtra("EVENT_ID", -1))
        // A guest tapping follow gets the AuthRequiredDialog from the fragment's child fragment
        // manager.
        list.row(1).findViewById<View>(R.id.follow).performClick()
        waitUntil { fragment.childFragmentManager.fragments.any { it is AuthRequiredDialog } }
    }

    @Test
    fun aSignedInLikeAndAConfirmedUnlikeReachTheServer() {
        signIn()
        openList()
        // Row 3 is book 4. The first tap likes it directly. The second tap asks for confirmation,
        // and the positive button sends the removal.
        val follow = list.row(3).findViewById<View>(R.id.follow)
        follow.performClick()
        waitUntil { serverFavorites() == listOf(4) }
        follow.performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { serverFavorites().isEmpty() }
    }

    @Test
    fun infiniteScrollAsksOncePerPageAndStartsOverAfterClear() {
        // total and last feed the stub layout manager below. calls counts the loads the listener
        // asks for.
        var (total, last, calls) = listOf(10, 0, 0)
        val app = RuntimeEnvironment.getApplication()
        val lm = object : LinearLayoutManager(app) {
            override fun getItemCount() = total
            override fun findLastVisibleItemPosition() = last
        }
        val listener = InfiniteScrollListener({ calls++ }, lm)
        // scroll() sets the last visible position, fires one scroll with dy and returns the
        // running call count.
        fun scroll(to: Int, dy: Int = 30): Int { last = to; listener.onScrolled(RecyclerView(app), 0, dy); return calls }
        // Traced with 10 items: position 3 asks nothing, 7 asks once, 9 asks no more and an upward
        // scroll asks nothing. So the count reads 0, 1, 1, 1.
        assertEquals(listOf(0, 1, 1, 1), listOf(scroll(3), scroll(7), scroll(9), scroll(9, dy = -30)))
        total = 20
        // After the list grows to 20, position 12 asks nothing and 17 asks for the next page.
        assertEquals(listOf(1, 2), listOf(scroll(12), scroll(17)))
        total = 10
        // With the total back at 10, position 9 asks nothing more until clear() resets the
        // listener. Then the same position asks again.
        assertEquals(2, scroll(9))
        listener.clear()
        assertEquals(3, scroll(9))
    }

    @Test
    fun aRecreatedMainScreenLeavesTheRepositorysListeners() {
        val controller = Robolectric.buildActivity(MainScreen::class.java).setup().recreate()
        // After recreation, only the new MainScreen instance is registered with the repository;
        // the old one is gone.
        assertEquals(listOf(controller.get()), repositoryListeners.filterIsInstance<MainScreen>())
        controller.pause().stop().destroy()
    }

    @Test
    fun aRefusedLikeIsToldToNoListenerNorCallback() {
        val told = mutableListOf<Int>()
        EventsRepository.addRequestCompleteListener(object : RequestCompleteListener {
            override fun onRequestComplete(request: Int, eventID: Int) { told.add(request) }
        })
        var (status, called) = listOf<Boolean?>(null, false)
        // A guest's like: the server answers with a false result.
        EventsRepository.changeLikeStatus(4, true, { called = true }) { status = it }
        waitUntil { status != null }
        // The refused like reports false to the status callback, never calls the success callback
        // and notifies no listener.
        assertEquals(listOf(false, false), listOf(status, called))
        assertEquals(listOf<Int>(), told)
    }

    @Test
    fun aBookWithNoClassesNorSubjectIsShownAndOpens() {
        openList()
        (list.adapter as EventsAdapter).run { clear(); appendData(listOf(Event(ParamsModel(5), subject = null))) }
        // An event with only id 5 and no subject binds an empty authors text. Tapping it passes an
        // empty EVENT_SUBJECT.
        val row = list.row(0)
        assertEquals("Авторы: ", row.findViewById<TextView>(R.id.authorBook).text.toString())
        row.performClick()
        assertEquals("", shadowOf(main).nextStartedActivity.getStringExtra("EVENT_SUBJECT"))
    }

    @Test
    fun aListClosedWhileItsPageLoadsTakesNoLateAnswer() {
        val screen = Robolectric.buildActivity(MainScreen::class.java).setup()
        waitUntil { screen.get().findViewById<RecyclerView>(R.id.events).adapter!!.itemCount == 10 }
        // The refresh starts and the screen is destroyed inside one block synchronized on server.
        // The test passes if nothing throws during the wait that follows.
        synchronized(server) { (fragment as SwipeRefreshLayout.OnRefreshListener).onRefresh(); screen.pause().stop().destroy() }
        // A second on the main thread: the answer lands there.
        repeat(40) { waitUntil { true }; Thread.sleep(25) }
    }
}

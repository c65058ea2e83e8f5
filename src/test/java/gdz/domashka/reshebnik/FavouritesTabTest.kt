/*
 * Robolectric tests for the favourites tab of MainScreen, opened from the bottom navigation. A
 * guest sees a sign-in prompt that leads to email login. A signed-in user's favourites, added on
 * the server through RestApi.fav, fill the list and the tab badge. The tests unfollow through the
 * first row, both failing and succeeding, down to the empty title, and then refresh. Other tests
 * check that a destroyed screen leaves no presenter registered and no Rx error, and that an event
 * with no classes still binds its name.
 */
package gdz.domashka.reshebnik

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.roughike.bottombar.BottomBar
import gdz.domashka.reshebnik.account.activity.LoginEmailActivity
import gdz.domashka.reshebnik.common.api.RestApi
import gdz.domashka.reshebnik.data.db.Event
import gdz.domashka.reshebnik.data.models.ParamsModel
import gdz.domashka.reshebnik.main.view.MainScreen
import gdz.domashka.reshebnik.subscriptions.adapter.SubscriptionsAdapter
import gdz.domashka.reshebnik.subscriptions.presenter.SubscriptionsPresenter
import gdz.domashka.reshebnik.subscriptions.view.SubscriptionsFragment
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class FavouritesTabTest : AppTest() {
    private lateinit var main: MainScreen
    private val list get() = main.findViewById<RecyclerView>(R.id.subscriptions)
    /**
     * The title shows the tab's state message, either the sign-in prompt or the empty-list hint.
     */
    private val title get() = main.findViewById<TextView>(R.id.title).text.toString()

    private fun openTab() {
        main = start(MainScreen::class.java)
        main.findViewById<View>(R.id.navigation_subscriptions).performClick()
    }

    /**
     * Unfollowing always takes the first row, so repeated calls empty the list from the top.
     */
    private fun unfollowFirst() = list.row(0).findViewById<View>(R.id.follow).performClick()

    @Test
    fun aGuestIsAskedToSignIn() {
        openTab()
        waitUntil { title == main.getString(R.string.sign_in_or_register) }
        main.findViewById<View>(R.id.login).performClick()
        assertEquals(LoginEmailActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun favouritesListWithBadgeUnfollowUntilEmptyAndRefresh() {
        signIn()
        background { listOf(12, 16).forEach { RestApi.fav("add", it).blockingGet() } }
        openTab()
        // The badge is found by its "badge" tag inside the favourites tab's view.
        val badge = main.findViewById<BottomBar>(R.id.bottomNavigation).getTabWithId(R.id.navigation_subscriptions).findViewWithTag<TextView>("badge")
        // The names come once the settings sync has stored the categories.
        waitUntil { list.adapter!!.itemCount == 2 && badge.text == "2" && badge.visibility == View.VISIBLE && (list.adapter as SubscriptionsAdapter).getName(12) == "Алгебра" }

        // A wrong api.secret makes the unfollow fail. The toast names the subject and both rows
        // stay.
        System.setProperty("api.secret", "wrong")
        try {
            unfollowFirst()
            waitUntil { ShadowToast.getTextOfLatestToast() == "Не удалось отменить подписку на Алгебра" }
        } finally { System.setProperty("api.secret", "local-secret") }
        assertEquals(2, list.adapter!!.itemCount)
        unfollowFirst()
        waitUntil { list.adapter!!.itemCount == 1 }
        // The first successful unfollow removes book 12, leaving only 16 on the server.
        assertEquals(listOf(16), serverFavorites())
        unfollowFirst()
        waitUntil { title == main.getString(R.string.add_ico_to_favorite) && list.adapter!!.itemCount == 0 }

        // A favourite added on the server appears only after the fragment's refresh, which also
        // hides the empty-state group.
        background { RestApi.fav("add", 3).blockingGet() }
        (SubscriptionsFragment.instance as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil { list.adapter!!.itemCount == 1 && main.findViewById<View>(R.id.group).visibility == View.GONE }
    }

    @Test
    fun aClosedTabLetsGoOfItsPresenterAndTakesNoLateAnswer() {
        signIn()
        val errors = mutableListOf<Throwable>()
        // The global Rx error handler collects errors that reach no subscriber, so a late answer's
        // failure would show up in errors. It is reset in the finally block.
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        try {
            val screen = Robolectric.buildActivity(MainScreen::class.java).setup()
            main = screen.get()
            main.findViewById<View>(R.id.navigation_subscriptions).performClick()
            waitUntil { title == main.getString(R.string.add_ico_to_favorite) }
            synchronized(server) { (SubscriptionsFragment.instance as SwipeRefreshLayout.OnRefreshListener).onRefresh(); screen.pause().stop().destroy() }
            repeat(40) { waitUntil { true }; Thread.sleep(25) }
            assertEquals(listOf<Throwable>(), errors)
            // After destroy, no SubscriptionsPresenter is still registered as a repository
            // listener.
            assertEquals(0, repositoryListeners.count { it is SubscriptionsPresenter })
        } finally { RxJavaPlugins.setErrorHandler(null) }
    }

    @Test
    fun aFavouriteWithNoClassesIsShown() {
        openTab()
        // A standalone recycler with a SubscriptionsAdapter and no-op callbacks binds an event
        // that has a subject but no classes.
        val rows = RecyclerView(main).apply { layoutManager = LinearLayoutManager(main); adapter = SubscriptionsAdapter({ _, _ -> }) { _, _ -> } }
        (rows.adapter as SubscriptionsAdapter).setData(listOf(Event(ParamsModel(5), subject = "Алгебра")))
        assertEquals("Алгебра", rows.row(0).findViewById<TextView>(R.id.bookName).text.toString())
    }
}

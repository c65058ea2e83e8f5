/*
 * Follows the main screen's first sync for a signed-in token. MainScreen fills UserInfo from the
 * profile and stores the class, subject, publishing, series and benefit lists in Room. It is
 * expected to leave favourite types 12 and 16, and it asks once whether to sync favourites. A
 * second MainScreenPresenter, built over the live screen through delegation, runs the check again
 * and asks for the screen to be rebuilt without a second alert. Books then read through RestApi
 * show the stored names and favourite flags.
 */
package gdz.domashka.reshebnik

import android.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import gdz.domashka.reshebnik.common.UserInfo
import gdz.domashka.reshebnik.common.api.RestApi
import gdz.domashka.reshebnik.data.db.DataBaseRoom
import gdz.domashka.reshebnik.data.db.model.user.FavoriteBase
import gdz.domashka.reshebnik.main.MainContract
import gdz.domashka.reshebnik.main.presenter.MainScreenPresenter
import gdz.domashka.reshebnik.main.view.MainScreen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SettingsSyncTest : AppTest() {
    private val db get() = DataBaseRoom.getInstance()
    private fun alerts() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()

    @Test
    fun mainScreenStoresSettingsAndTheTokensUserAsksToSyncOnceAndBooksReadTheNames() {
        UserInfo.token = "reader-token"
        // Seeds one local favourite before start; after the sync, the stored favourite types are
        // expected to be exactly 12 and 16.
        background { db.favoritesUserDao().insertFavUser(listOf(FavoriteBase(5))) }
        val main = start(MainScreen::class.java)
        // Two rows in subscriptions are the sign that loading has finished.
        waitUntil { main.findViewById<RecyclerView>(R.id.subscriptions).adapter!!.itemCount == 2 }
        assertEquals(listOf<Any>(true, 1, "reader@example.com"), listOf(UserInfo.registered, UserInfo.id, UserInfo.email))
        background {
            assertEquals((1..11).map { "$it" }, db.classDao().getAllClass().map { it.name })
            assertEquals(listOf(8, 5, 4, 3), listOf(db.subjectsDao().getAllSubjects(), db.publishingDao().getAllPublishings(),
                db.seriesDao().getAllSeries(), db.benefitDao().getAllBenefits()).map { it.size })
            assertEquals(listOf(12, 16), db.favoritesUserDao().getFavTypesAll().sorted())
        }
        assertEquals(main.getString(R.string.ask_sync_favorite), shadowOf(alerts().single()).message)

        // Destructuring gives two separate vars that the anonymous view below can set.
        var (checked, synced) = listOf(false, false)
        // Every view call goes to the live screen except the two overrides, so the presenter's own
        // start-up calls can be observed.
        MainScreenPresenter(object : MainContract.View by main {
            override fun checkNeedSyncFavorite() { main.checkNeedSyncFavorite(); checked = true }
            override fun recreateMainScreen() { synced = true }
        })
        waitUntil { checked && synced }
        // Still one alert, so the second check did not ask again.
        assertEquals(1, alerts().size)

        // Books read after the sync carry the stored names and favourite flags; grid_list strings stay.
        val books = background { RestApi.getEventsByKey("keys", 1).execute().body()!!.items }.associateBy { it.id.id }
        // Subjects and publishers come from the stored names and classes are joined with commas;
        // 12 and 16 carry the favourite flag, 13 does not.
        assertEquals(listOf("Алгебра Мнемозина 7,9 true", "Алгебра Мнемозина 7 false", "Геометрия Просвещение 7,9 true"),
            listOf(12, 13, 16).map { books[it]!!.run { "$subject $publishing ${class_school.joinToString(",")} ${id.favorite}" } })
        val book = background { RestApi.getEvent(12).blockingGet() }
        assertEquals("Алгебра 7,9", book.head.run { "$subject ${class_school.joinToString(",")}" })
        assertEquals("1|1 2|2 3|3a,3|3b 4|4 5|5", book.detailsTab[1].details[0].grid_list.joinToString(" "))
    }
}

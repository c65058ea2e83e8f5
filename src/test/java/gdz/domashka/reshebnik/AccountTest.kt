/*
 * Drives the account menu through Robolectric. One test opens the guest menu from the main
 * screen's home button, checks the titles of all ten rows and checks the intent each row starts.
 * The other test signs a user in and stores two favourites. It then confirms logout and checks
 * that the user data, the local favourites and the server session are all cleared. The helpers
 * find rows by their displayed title.
 */
package gdz.domashka.reshebnik

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import gdz.domashka.reshebnik.account.activity.AccountActivity
import gdz.domashka.reshebnik.account.activity.LoginEmailActivity
import gdz.domashka.reshebnik.common.UserInfo
import gdz.domashka.reshebnik.data.db.DataBaseRoom
import gdz.domashka.reshebnik.data.db.model.user.FavoriteBase
import gdz.domashka.reshebnik.main.view.MainScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/**
 * A tall screen lets every menu row be laid out at once, which `rows()` waits for.
 */
@Config(qualifiers = "h1200dp")
class AccountTest : AppTest() {
    /**
     * Waits until the adapter's items all have a child view; otherwise indexes into the rows would
     * miss items.
     */
    private fun AccountActivity.rows(): List<View> {
        val menu = findViewById<RecyclerView>(R.id.menu)
        waitUntil { menu.childCount == menu.adapter!!.itemCount }
        return (0 until menu.childCount).map { menu.getChildAt(it) }
    }

    private fun AccountActivity.titles() = rows().map { it.findViewById<TextView>(R.id.title).text.toString() }

    /**
     * `indexOf` takes the first match, so a title that appears twice (the privacy policy) always
     * clicks the upper row.
     */
    private fun AccountActivity.tap(title: Int): Intent {
        rows()[titles().indexOf(getString(title))].performClick()
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun hamburgerOpensTheGuestMenuWhoseItemsOpenWhatTheyName() {
        val main = start(MainScreen::class.java)
        shadowOf(main).clickMenuItem(android.R.id.home)
        val menu = startNext(main, AccountActivity::class.java)
        val s = { id: Int -> menu.getString(id) }
        // The "" entry is a row with an empty title that sits after the contacts heading.
        assertEquals(listOf(s(R.string.account_settings), s(R.string.login), s(R.string.privacy_policy), s(R.string.contacts_colon), "",
            s(R.string.about_us), s(R.string.feedback), s(R.string.rate_app), s(R.string.privacy_policy), s(R.string.disclaimer)), menu.titles())
        assertEquals(LoginEmailActivity::class.java.name, menu.tap(R.string.login).component?.className)
        // For the privacy policy, this clicks the first of its two rows.
        for ((item, what) in listOf(R.string.about_us to "ABOUT_US", R.string.privacy_policy to "PRIVACY_POLICY", R.string.disclaimer to "DISCLAIMER"))
            assertEquals(what, menu.tap(item).getStringExtra("what"))
        assertEquals("other", menu.tap(R.string.feedback).getStringExtra("TYPE"))
        val store = menu.tap(R.string.rate_app)
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=gdz.domashka.reshebnik", store.dataString)
    }

    @Test
    fun logoutAfterConfirmEndsTheSessionAndShowsTheGuestMenu() {
        val email = signIn()
        val token = UserInfo.token
        // Room cannot run on the test's main thread, so the insert runs on a worker thread.
        background { DataBaseRoom.getInstance().favoritesUserDao().insertFavUser(listOf(FavoriteBase(12), FavoriteBase(16))) }
        val menu = start(AccountActivity::class.java)
        // When signed in, row 0 shows the account email and row 1 is logout.
        assertEquals(listOf("${menu.getString(R.string.signed_in_as)} $email", menu.getString(R.string.logout)), menu.titles().take(2))
        menu.rows()[1].performClick()
        // Logout first asks for confirmation; nothing is cleared until the positive button is
        // clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Logout finishes asynchronously; it is done once row 1 has turned back into the guest
        // login row.
        waitUntil { menu.titles()[1] == menu.getString(R.string.login) }
        // The cleared user state is checked here: not registered, an id of -1 and an empty token.
        assertEquals(listOf(false, -1, ""), listOf(UserInfo.registered, UserInfo.id, UserInfo.token))
        assertEquals(emptyList<Int>(), background { DataBaseRoom.getInstance().favoritesUserDao().getFavTypesAll() })
        assertEquals(666, shadowOf(menu).resultCode)
        // Puts the old token back into `UserInfo` only, so the next request sends it.
        UserInfo.token = token
        // The server rejects the old token, which shows that logout also ended the server session.
        assertTrue(runCatching { serverFavorites() }.isFailure)
    }
}

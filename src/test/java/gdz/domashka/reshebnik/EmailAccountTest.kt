/*
 * Robolectric tests for the email login, registration and password-reset screens. submit() fills
 * the email and the optional second field, taps apply, and waits until the screen finishes or a
 * toast appears. It returns the latest toast, or null if the screen closed without one. The tests
 * check local refusals against string resources, server refusals, and the UserInfo state after
 * success. They also check the favourites copied into the local table and held on the server, the
 * SigningListener call, and the preloader shown on apply.
 */
package gdz.domashka.reshebnik

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import gdz.domashka.reshebnik.account.activity.LoginEmailActivity
import gdz.domashka.reshebnik.account.activity.RegistrationEmailActivity
import gdz.domashka.reshebnik.account.activity.ResetPasswordActivity
import gdz.domashka.reshebnik.common.AccountManager
import gdz.domashka.reshebnik.common.SigningListener
import gdz.domashka.reshebnik.common.UserInfo
import gdz.domashka.reshebnik.data.db.DataBaseRoom
import gdz.domashka.reshebnik.dialogs.DialogPreloader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class EmailAccountTest : AppTest() {
    /** Fills the form, taps apply and returns the toast that follows, if any. */
    private fun Activity.submit(email: String, password: String? = null): String? {
        // Clearing the last toast first keeps an earlier submit's message from being read as this
        // one's.
        ShadowToast.reset()
        findViewById<EditText>(R.id.email).setText(email)
        password?.let { findViewById<EditText>(R.id.password).setText(it) }
        findViewById<Button>(R.id.apply).performClick()
        waitUntil { isFinishing || ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun loginWithEmailStoresTheUserTellsListenersAndCloses() {
        var told: Boolean? = null
        // The listener records the registered flag it is told. It is removed right after the
        // submit so it does not outlive the test.
        val listener = object : SigningListener { override fun proceed(registered: Boolean) { told = registered } }
        AccountManager.addSigningListener(listener)
        val login = start(LoginEmailActivity::class.java)
        login.submit("reader@example.com", "parol123")
        AccountManager.removeSigningListener(listener)
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertEquals(listOf(true, 1, "reader@example.com"), listOf(UserInfo.registered, UserInfo.id, UserInfo.email))
        // Logging in brings the account's favourites 12 and 16 into the local table. Both lists
        // are sorted because their order is not fixed.
        assertEquals(listOf(12, 16), background { DataBaseRoom.getInstance().favoritesUserDao().getFavTypesAll() }.sorted())
        assertEquals(listOf(12, 16), serverFavorites().sorted())
        assertEquals(true, told)
    }

    @Test
    fun loginRefusesBadInputLocallyAndShowsTheServersRefusal() {
        val login = start(LoginEmailActivity::class.java)
        val apply = login.findViewById<Button>(R.id.apply)
        assertEquals(login.getString(R.string.correct_address_required), login.submit("reader@example", "parol123"))
        assertEquals(login.getString(R.string.password_required), login.submit("reader@example.com", ""))
        // Local refusals leave apply enabled. A server refusal re-enables it only once the answer
        // has come, hence the wait below.
        assertTrue(apply.isEnabled)
        assertEquals("Неверный email или пароль", login.submit("reader@example.com", "parol12"))
        waitUntil { apply.isEnabled }
        assertFalse(login.isFinishing || UserInfo.registered)
    }

    @Test
    fun registrationChecksTheFormThenRegistersANewEmailOnly() {
        val reg = start(RegistrationEmailActivity::class.java)
        val box = reg.findViewById<CheckBox>(R.id.privacyPolicyCheckBox)
        assertEquals(reg.getString(R.string.correct_address_required), reg.submit("new reader@example.com", "parol123"))
        // In registration, an empty second field is reported as a missing name.
        assertEquals(reg.getString(R.string.name_required), reg.submit("new.reader@example.com", ""))
        assertEquals(reg.getString(R.string.privacy_policy_checked_required), reg.submit("new.reader@example.com", "parol123"))
        box.isChecked = true
        // An address already registered gets a non-empty refusal toast and signs nobody in.
        assertTrue(reg.submit("reader@example.com", "parol123")!!.isNotEmpty())
        assertFalse(reg.isFinishing || UserInfo.registered)
        // A new address shows no toast and closes the screen with RESULT_OK. The account fields
        // fill in afterwards, so the test waits for them.
        assertEquals(null, reg.submit("new.reader@example.com", "parol123"))
        assertEquals(Activity.RESULT_OK, shadowOf(reg).resultCode)
        waitUntil { UserInfo.registered && UserInfo.email == "new.reader@example.com" && UserInfo.token.isNotEmpty() }
    }

    @Test
    fun passwordResetChecksTheEmailAndClosesOnlyForAKnownOne() {
        val reset = start(ResetPasswordActivity::class.java)
        // A doubled "@" is refused locally. An unknown address keeps the screen open, and only a
        // known one shows the inbox message and finishes.
        assertEquals(reset.getString(R.string.correct_address_required), reset.submit("reader@@example.com"))
        assertEquals(reset.getString(R.string.password_reset_failed), reset.submit("nobody@example.com"))
        assertFalse(reset.isFinishing)
        assertEquals(reset.getString(R.string.password_reset_check_inbox), reset.submit("reader@example.com"))
        assertTrue(reset.isFinishing)
    }

    @Test
    fun applyShowsThePreloaderAtOnce() {
        val login = start(LoginEmailActivity::class.java)
        login.findViewById<EditText>(R.id.email).setText("reader@example.com")
        login.findViewById<EditText>(R.id.password).setText("parol123")
        login.findViewById<Button>(R.id.apply).performClick()
        // Running pending transactions applies the dialog's commit, so the preloader is found
        // right after the click, before any answer.
        login.supportFragmentManager.executePendingTransactions()
        assertTrue(login.supportFragmentManager.fragments.any { it is DialogPreloader })
        waitUntil { login.isFinishing }
    }
}

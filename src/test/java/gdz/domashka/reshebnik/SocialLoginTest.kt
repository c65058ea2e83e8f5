/*
 * Runs SocialLoginActivity with a shadow that reports Google Play services as available, then
 * signs in through each of the four service buttons. The Google and VK buttons wait for an
 * activity result, so tap answers the sign-in activity they start. Each sign-in ends with
 * RESULT_OK, a registered user with a token, and an id distinct from the others. A cancelled
 * result shows a toast and keeps the screen open. The email links finish the screen, while the
 * privacy link opens TextActivity on top of it.
 */
package gdz.domashka.reshebnik

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.google.android.gms.common.GoogleApiAvailability
import gdz.domashka.reshebnik.account.activity.LoginEmailActivity
import gdz.domashka.reshebnik.account.activity.RegistrationEmailActivity
import gdz.domashka.reshebnik.account.activity.SocialLoginActivity
import gdz.domashka.reshebnik.account.activity.TextActivity
import gdz.domashka.reshebnik.common.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

/** Google Play services are absent under Robolectric; this device has them. */
@Implements(GoogleApiAvailability::class)
class ShadowPlayServices {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = 0
}

@Config(shadows = [ShadowPlayServices::class])
class SocialLoginTest : AppTest() {
    private fun open() = start(SocialLoginActivity::class.java)

    /** Taps the button; Google and VK answer through the sign-in screen they start, with [result]. */
    private fun SocialLoginActivity.tap(button: Int, result: Int = Activity.RESULT_OK, data: Intent? = Intent()) {
        findViewById<View>(button).performClick()
        if (button == R.id.googleFakeButton || button == R.id.vkFakeButton)
            // Sends the result back for the intent the button just started, as the returning
            // sign-in activity would.
            shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, result, data)
    }

    @Test
    fun eachServiceSignsInThroughTheServerAndCloses() {
        val ids = mutableSetOf<Int>()
        for (button in listOf(R.id.googleFakeButton, R.id.facebookFakeButton, R.id.twitterFakeButton, R.id.vkFakeButton)) {
            // Clears the previous sign-in, so registered and the token must be set again by this
            // button.
            UserInfo.clear()
            val screen = open()
            screen.tap(button)
            waitUntil { screen.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
            assertTrue(UserInfo.registered && UserInfo.token.isNotEmpty())
            ids += UserInfo.id
        }
        // Four different ids show that each service signs in as its own server user.
        assertEquals(4, ids.size)
    }

    @Test
    fun cancelledSignInsToastAndStayOpen() {
        val screen = open()
        screen.tap(R.id.vkFakeButton, Activity.RESULT_CANCELED)
        assertEquals("Cannot login with VK", ShadowToast.getTextOfLatestToast())
        // Google is answered with null data, and that must still end in the toast.
        screen.tap(R.id.googleFakeButton, Activity.RESULT_CANCELED, null)
        assertEquals("Cannot login with Google", ShadowToast.getTextOfLatestToast())
        assertEquals(false, screen.isFinishing || UserInfo.registered)
    }

    @Test
    fun emailLinksOpenTheirScreens() {
        for ((link, cls) in listOf(R.id.loginEmail to LoginEmailActivity::class.java, R.id.signInEmail to RegistrationEmailActivity::class.java)) {
            val screen = open()
            screen.findViewById<View>(link).performClick()
            assertEquals(cls.name, shadowOf(screen).nextStartedActivityForResult.intent.component?.className)
            assertTrue(screen.isFinishing)
        }
        val screen = open()
        screen.findViewById<View>(R.id.privacyPolicy).performClick()
        assertEquals("PRIVACY_POLICY", startNext(screen, TextActivity::class.java).intent.getStringExtra("what"))
        // The privacy link leaves the social screen open underneath.
        assertEquals(false, screen.isFinishing)
    }
}

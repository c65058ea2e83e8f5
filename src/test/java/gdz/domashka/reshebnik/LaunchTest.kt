/*
 * Checks where LaunchActivity sends a cold start. Until UserInfo.sawOnboarding is set it goes to
 * OnboardingActivity, and after that to MainScreen. When the intent carries a types extra of alert
 * or COUNT, EventDetailsActivity is stacked above MainScreen. Each case builds a fresh intent
 * through launch, and the started activities are read back from the Robolectric shadow, newest
 * first.
 */
package gdz.domashka.reshebnik

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import gdz.domashka.reshebnik.common.UserInfo
import gdz.domashka.reshebnik.eventDetails.EventDetailsActivity
import gdz.domashka.reshebnik.launch.LaunchActivity
import gdz.domashka.reshebnik.launch.OnboardingActivity
import gdz.domashka.reshebnik.main.view.MainScreen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class LaunchTest : AppTest() {
    /**
     * A getter, so each use reads the current test application instead of one captured when the
     * class was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Every extra is put as a String, so eventId reaches the activity as "12"; the assertions
     * below expect it to arrive at EventDetailsActivity as the int 12.
     */
    private fun launch(vararg extras: Pair<String, String>): LaunchActivity =
        start(LaunchActivity::class.java, Intent(app, LaunchActivity::class.java).apply { extras.forEach { putExtra(it.first, it.second) } })

    @Test
    fun firstStartOnboardsThenOpensTheMainScreenAndPostsItsNotification() {
        val first = launch()
        assertEquals(OnboardingActivity::class.java.name, shadowOf(first).nextStartedActivity.component?.className)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        // Exactly one notification is expected after the first launch, even though only onboarding
        // was started.
        assertEquals(1, notifications.size)

        UserInfo.sawOnboarding = true
        assertEquals(MainScreen::class.java.name, shadowOf(launch()).nextStartedActivity.component?.className)
    }

    @Test
    fun alertAndCountOpenTheBookOnTheirPageAboveTheMainScreen() {
        UserInfo.sawOnboarding = true
        // alert maps to page 0 and COUNT to page 1, so the type is expected to match COUNT written
        // in upper case.
        for ((type, page) in listOf("alert" to 0, "COUNT" to 1)) {
            val launch = launch("types" to type, "eventId" to "12")
            // The most recent start comes first: the details above the main screen.
            val details = shadowOf(launch).nextStartedActivity
            assertEquals(EventDetailsActivity::class.java.name, details.component?.className)
            assertEquals(12, details.getIntExtra("EVENT_ID", -1))
            assertEquals(page, details.getIntExtra("PAGE", -1))
            assertEquals(MainScreen::class.java.name, shadowOf(launch).nextStartedActivity.component?.className)
        }
        val info = launch("types" to "info")
        assertEquals(MainScreen::class.java.name, shadowOf(info).nextStartedActivity.component?.className)
        // A type other than alert or count starts only MainScreen, and nothing else is queued
        // after it.
        assertEquals(null, shadowOf(info).nextStartedActivity)
    }
}

/*
 * Feeds data-only RemoteMessages straight into MarketFirebaseMessagingService.onMessageReceived
 * and inspects what it posts through the shadow NotificationManager. For alert and count, the
 * content intent opens EventDetailsActivity with the event id, subject and page. Other types get
 * an intent with no component, and a message without types posts nothing. Only one notification is
 * expected to be showing at a time, so a newer message replaces the older one.
 */
package gdz.domashka.reshebnik

import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import gdz.domashka.reshebnik.common.MarketFirebaseMessagingService
import gdz.domashka.reshebnik.eventDetails.EventDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushMessageTest {
    /**
     * Built per test instance, and JUnit creates a new instance for each test method.
     */
    private val service = Robolectric.buildService(MarketFirebaseMessagingService::class.java).create().get()
    private val notifications
        get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /**
     * eventId travels as the string "12" and is expected back as the int extra 12, so the service
     * must parse it.
     */
    private fun receive(vararg data: Pair<String, String>) =
        service.onMessageReceived(RemoteMessage.Builder("app@push").apply { data.forEach { addData(it.first, it.second) } }.build())

    @Test
    fun alertAndCountNotifyWithTheBookPage() {
        for ((type, page) in listOf("alert" to 0, "count" to 1)) {
            receive("types" to type, "eventId" to "12", "eventName" to "Алгебра")
            // single() fails if an earlier round left a second notification behind.
            val intent = shadowOf(notifications.single().contentIntent).savedIntent
            assertEquals(EventDetailsActivity::class.java.name, intent.component?.className)
            assertEquals(12, intent.getIntExtra("EVENT_ID", -1))
            assertEquals("Алгебра", intent.getStringExtra("EVENT_SUBJECT"))
            assertEquals(page, intent.getIntExtra("PAGE", -1))
            // A tap uses up the one-shot intent, as a user opening the notification would.
            notifications.single().contentIntent.send()
        }
        // While one is showing, the next message's notification opens the next book and page.
        receive("types" to "alert", "eventId" to "104", "eventName" to "Физика")
        receive("types" to "count", "eventId" to "113", "eventName" to "Химия")
        val latest = shadowOf(notifications.single().contentIntent).savedIntent
        // Id 113 and page 1 come from the last message, so its notification replaced the one for
        // 104.
        assertEquals(113 to 1, latest.getIntExtra("EVENT_ID", -1) to latest.getIntExtra("PAGE", -1))
    }

    @Test
    fun otherTypesNotifyPlainlyAndNoTypeNotifiesNothing() {
        receive("eventId" to "12")
        assertTrue(notifications.isEmpty())
        receive("types" to "info")
        // A plain notification's content intent has no component, so tapping it opens no
        // particular screen.
        assertNull(shadowOf(notifications.single().contentIntent).savedIntent.component)
    }
}

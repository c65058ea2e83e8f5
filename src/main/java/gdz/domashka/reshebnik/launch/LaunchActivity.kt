/*
 * Routes the app's entry point. onCreate posts a notification, and onStart chooses the main screen
 * or onboarding from UserInfo.sawOnboarding and starts it as the root of a cleared task. When the
 * launch intent carries a "types" extra, as a notification tap would, EventDetailsActivity may
 * also be stacked above that target. sendNotification builds every notification on one channel
 * with one fixed id.
 */
package gdz.domashka.reshebnik.launch

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat

import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.common.UserInfo
import gdz.domashka.reshebnik.eventDetails.EventDetailsActivity
import gdz.domashka.reshebnik.main.view.MainScreen

import org.jetbrains.anko.startActivity

class LaunchActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With empty text and no intent, this notification falls back to a PendingIntent wrapping
        // an empty Intent.
        sendNotification("", null)
    }

    override fun onStart() {
        super.onStart()
        val intent = if (UserInfo.sawOnboarding) {
            Intent(this, MainScreen::class.java)
        } else {
            Intent(this, OnboardingActivity::class.java)
        }
        // NEW_TASK together with CLEAR_TASK makes the target the root of a fresh task, so pressing
        // back from it does not return to this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        if (getIntent().extras != null && getIntent().extras?.keySet()?.contains("types") == true) {
            if (getIntent().extras != null) {
                var bundle = getIntent().extras!!
                // The "types" extra is matched case-insensitively: "alert" opens event details on
                // page 0, "count" on page 1, and "info" or any other value only opens the target.
                when (bundle.get("types").toString().toLowerCase()) {
                    "info" -> startActivity(intent)
                    "alert" -> {
                        startActivity(intent)
                        // eventId is read with no containsKey check, so here it must be present
                        // and numeric; the "count" branch is the only one with a fallback.
                        startActivity<EventDetailsActivity>("FROM_NOTIFICATION" to true, "EVENT_ID" to bundle.get("eventId").toString().toInt(), "PAGE" to 0)
                    }
                    "count" -> {
                        // A missing eventId becomes 0, but a present non-numeric value still
                        // throws in toInt.
                        val id = if (bundle.containsKey("eventId")) bundle.get("eventId").toString().toInt() else 0

                        // The target starts first and details open above it, so pressing back from
                        // details lands on the target screen.
                        startActivity(intent)
                        startActivity<EventDetailsActivity>("FROM_NOTIFICATION" to true, "EVENT_ID" to id, "PAGE" to 1)
                    }
                    else -> {
                        startActivity(intent)
                    }
                }
            }
        } else startActivity(intent)
    }

    /**
     * title becomes the notification's content text; intent, when given, is what a tap opens.
     */
    fun sendNotification(title: String, intent: Intent?) {
        // A supplied intent is wrapped ONE_SHOT, so it can fire only once. The empty fallback uses
        // UPDATE_CURRENT. Both use request code 0 and are immutable.
        val pendingIntent: PendingIntent = if (intent != null) {
            PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getActivity(this, 0 /* Request code */, Intent(),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, "fcm_default_channel")
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentText(title)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The fixed id 0 makes each call replace the previous notification instead of adding
        // another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())

    }


}

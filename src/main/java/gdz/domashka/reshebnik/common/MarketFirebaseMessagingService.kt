/*
 * Turns incoming Firebase Cloud Messaging messages into local notifications. onMessageReceived
 * picks a destination from the data map's "types" value and hands the text and an optional intent
 * to sendNotification. sendNotification wraps the intent in a PendingIntent, builds the
 * notification and posts it. Nothing is stored between messages; each call works only on the
 * message it gets.
 */
package gdz.domashka.reshebnik.common

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.eventDetails.EventDetailsActivity

class MarketFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        if (message != null) {
            Log.i("FireBase", "$message")
            // This is null when the data has no "types" key, so the let block is skipped and no
            // notification is posted.
            val message_data = message.data.takeIf { it.containsKey("types") }
            message_data?.let {
                if (message_data != null) {
                    when (message_data["types"]) {
                        "alert" -> {
                            val intent = Intent(this, EventDetailsActivity::class.java)
                            // Only a missing key falls back to -1; a value that is not a decimal
                            // integer makes toInt throw NumberFormatException.
                            val eventId: Int = message_data["eventId"]?.toInt() ?: -1
                            val subject: String =
                                if (message_data.containsKey("eventName")) message_data["eventName"] ?: "" else ""
                            intent.putExtra("EVENT_ID", eventId)
                            intent.putExtra("EVENT_SUBJECT", subject)
                            // PAGE 0 here and PAGE 1 in the "count" branch are the only difference
                            // between the two branches.
                            intent.putExtra("PAGE", 0)
                            intent.putExtra("FROM_NOTIFICATION", true)
                            // The text comes from the notification payload's body, not from the
                            // data map, so a data-only message shows empty text.
                            val title = message.notification?.body ?: ""
                            sendNotification(title, intent)
                        }
                        "count" -> {
                            val intent = Intent(this, EventDetailsActivity::class.java)
                            val eventId: Int = message_data["eventId"]?.toInt() ?: -1
                            val subject: String =
                                if (message_data.containsKey("eventName")) message_data["eventName"] ?: "" else ""
                            intent.putExtra("EVENT_ID", eventId)
                            intent.putExtra("EVENT_SUBJECT", subject)
                            intent.putExtra("PAGE", 1)
                            intent.putExtra("FROM_NOTIFICATION", true)
                            val title = message.notification?.body ?: ""
                            sendNotification(title, intent)
                        }
                        else -> {
                            // Any other "types" value posts the body text with no event intent.
                            val title = message.notification?.body ?: ""
                            sendNotification(title, null)
                        }
                    }
                }

            }

        }


    }

    fun sendNotification(title: String, intent: Intent?) {
        val pendingIntent = if (intent != null) {
            // FLAG_ONE_SHOT lets this PendingIntent be sent only once; FLAG_UPDATE_CURRENT gives it
            // the latest message's extras.
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        } else {
            // With no intent given, the notification wraps an empty Intent that names no activity.
            PendingIntent.getActivity(
                this,
                0 /* Request code */, Intent(),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }
        val defaultSoundUri =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // setAutoCancel removes the notification when tapped. On Android 8 and later it is only
        // shown if a channel with this id exists.
        val notificationBuilder = NotificationCompat.Builder(this, "fcm_default_channel")
            .setSmallIcon(R.drawable.ic_stat_name)
            .setContentText(title)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id 0 means each new notification replaces the one still showing.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }
}

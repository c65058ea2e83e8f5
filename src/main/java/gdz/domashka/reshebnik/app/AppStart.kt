package gdz.domashka.reshebnik.app

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import com.chibatching.kotpref.Kotpref

import gdz.domashka.reshebnik.R

/**
 * The application: sets up the preferences behind UserInfo and the notification channel that the
 * launch screen and the messaging service post to.
 */
class AppStart : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        Kotpref.init(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("fcm_default_channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
    }

    companion object {
        private lateinit var instance: AppStart

        fun applicationContext(): Context = instance.applicationContext

        /**
         * The request secret set for this run (system property api.secret).
         */
        fun hex(): String = System.getProperty("api.secret", "local-secret")
    }
}

/*
 * Tests for MainScreen's install-referrer report. playStore() registers the com.android.vending
 * package, its referrer service, the bind intent filter and a Binder so a bind is answered.
 * connections pairs the counts of still-bound and unbound service connections. On first start with
 * the service present, the screen connects, marks installInfoSent and releases the connection.
 * With no store, or with the flag already set, nothing is sent or bound.
 */
package gdz.domashka.reshebnik

import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Binder
import android.os.Looper
import gdz.domashka.reshebnik.common.UserInfo
import gdz.domashka.reshebnik.main.view.MainScreen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class InstallReferrerTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val shadowApp get() = shadowOf(app)
    private val connections get() = shadowApp.boundServiceConnections.size to shadowApp.unboundServiceConnections.size

    /** A Play Store new enough for the install referrer service, which answers a bind. */
    private fun playStore() {
        val pm = shadowOf(app.packageManager)
        @Suppress("DEPRECATION")
        pm.installPackage(PackageInfo().apply { packageName = "com.android.vending"; versionCode = 82_000_000 })
        val service = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        pm.addServiceIfNotPresent(service)
        pm.addIntentFilterForService(service, IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"))
        // A bind to this component is answered with the given Binder, so the referrer client sees
        // a live connection.
        shadowApp.setComponentNameAndServiceForBindService(service, Binder())
    }

    @Test
    fun firstStartConnectsOnceAndMarksTheInstallSent() {
        playStore()
        start(MainScreen::class.java)
        waitUntil { UserInfo.installInfoSent }
        // No connection is left bound, and one has been unbound after the report.
        assertEquals(0 to 1, connections)
    }

    @Test
    fun noPlayStoreLeavesItUnsent() {
        start(MainScreen::class.java)
        // Idling the main looper runs the posted start-up work before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, UserInfo.installInfoSent)
    }

    @Test
    fun aSentInstallIsNotAskedAgain() {
        playStore()
        UserInfo.installInfoSent = true
        start(MainScreen::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        // With installInfoSent already set, no connection is made or released.
        assertEquals(0 to 0, connections)
    }
}

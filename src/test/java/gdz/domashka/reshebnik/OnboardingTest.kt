/*
 * Drives OnboardingActivity through its three-slide ViewPager and both ways out of it. Signing in
 * through LoginEmailActivity is expected to finish onboarding and set both UserInfo.registered and
 * sawOnboarding. Continuing as a guest sets only sawOnboarding. A second test recreates the
 * activity to check that the next button still turns slides on the rebuilt instance.
 */
package gdz.domashka.reshebnik

import android.view.View
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import gdz.domashka.reshebnik.account.activity.LoginEmailActivity
import gdz.domashka.reshebnik.common.UserInfo
import gdz.domashka.reshebnik.launch.OnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class OnboardingTest : AppTest() {
    @Test
    fun threeSlidesEndInASignInOrGuestMode() {
        val onboarding = start(OnboardingActivity::class.java)
        val pager = onboarding.findViewById<ViewPager>(R.id.holder)
        val next = onboarding.findViewById<View>(R.id.nextPage)
        // The three indicator views follow the pager, and only the dot for the current slide is
        // activated.
        val dots = listOf(R.id.ind_1, R.id.ind_2, R.id.ind_3).map { onboarding.findViewById<View>(it) }
        assertEquals(3, pager.adapter!!.count)
        assertTrue(dots[0].isActivated)
        next.performClick()
        assertTrue(pager.currentItem == 1 && dots[1].isActivated && !dots[0].isActivated)
        next.performClick()
        assertEquals(2, pager.currentItem)
        // On the last slide the dots and the next button are all GONE.
        assertTrue((dots + next).all { it.visibility == View.GONE })

        onboarding.findViewById<View>(R.id.signOrLogin).performClick()
        val login = startNext(onboarding, LoginEmailActivity::class.java)
        login.findViewById<EditText>(R.id.email).setText("reader@example.com")
        login.findViewById<EditText>(R.id.password).setText("parol123")
        login.findViewById<View>(R.id.apply).performClick()
        // Login runs asynchronously, so the test polls until the onboarding activity underneath is
        // finishing.
        waitUntil { onboarding.isFinishing }
        assertTrue(UserInfo.registered && UserInfo.sawOnboarding)

        // Clearing UserInfo keeps the login above from deciding the guest run's registered and
        // sawOnboarding values.
        UserInfo.clear()
        val guest = start(OnboardingActivity::class.java)
        guest.findViewById<ViewPager>(R.id.holder).currentItem = 2
        guest.findViewById<View>(R.id.asGuest).performClick()
        assertTrue(guest.isFinishing && UserInfo.sawOnboarding)
        assertFalse(UserInfo.registered)
    }

    @Test
    fun aRecreatedOnboardingStillTurnsItsSlides() {
        // recreate() rebuilds the activity, so controller.get() afterwards returns the new
        // instance, whose click listeners must have been wired again.
        val controller = Robolectric.buildActivity(OnboardingActivity::class.java).setup().recreate()
        controller.get().findViewById<View>(R.id.nextPage).performClick()
        assertEquals(1, controller.get().findViewById<ViewPager>(R.id.holder).currentItem)
        controller.pause().stop().destroy()
    }
}

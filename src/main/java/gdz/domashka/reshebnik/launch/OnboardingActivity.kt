/*
 * Shows three onboarding slides in a ViewPager, with an adapter that supplies one fragment per
 * position. A page listener hides the next button and dots on the last slide and moves the active
 * dot across the first two. The last slide offers guest entry, which marks onboarding seen and
 * finishes, or sign-in through LoginEmailActivity. While alive, the activity is registered with
 * AccountManager as a SigningListener, and a successful proceed(true) also marks onboarding seen
 * and finishes.
 */
package gdz.domashka.reshebnik.launch

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.account.activity.LoginEmailActivity
import gdz.domashka.reshebnik.common.AccountManager
import gdz.domashka.reshebnik.common.SigningListener
import gdz.domashka.reshebnik.common.UserInfo

import kotlinx.android.synthetic.main.activity_onboarding.*
import kotlinx.android.synthetic.main.fragment_onboarding_slide_3.view.*

import org.jetbrains.anko.startActivityForResult

class OnboardingActivity : AppCompatActivity(), SigningListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        // The synthetic view properties used here resolve only after setContentView, so this setup
        // must follow it.
        run {
            holder!!.adapter = Adapter(supportFragmentManager)

            // The first dot is activated directly because the listener only runs on page changes.
            ind_1!!.isActivated = true
            nextPage!!.setOnClickListener {
                val pager = holder!!
                // This adds one with no upper check; the button is hidden on page 2, so it cannot
                // move past the last slide.
                pager.currentItem = pager.currentItem + 1
            }

            DrawableCompat.setTint(nextPage!!.background, Color.WHITE)

            holder!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageSelected(pos: Int) {
                    // Position 2 is the last slide, whose own buttons take over from the next
                    // button and dots.
                    if (pos == 2) {
                        nextPage!!.visibility = View.GONE
                        ind_1!!.visibility = View.GONE
                        ind_2!!.visibility = View.GONE
                        ind_3!!.visibility = View.GONE
                    } else {
                        nextPage!!.visibility = View.VISIBLE
                        ind_1!!.visibility = View.VISIBLE
                        ind_2!!.visibility = View.VISIBLE
                        ind_3!!.visibility = View.VISIBLE
                    }

                    // Only pages 0 and 1 swap the active dot; on page 2 the dots are hidden and
                    // left as they were.
                    when (pos) {
                        0 -> {
                            ind_1!!.isActivated = true
                            ind_2!!.isActivated = false
                        }
                        1 -> {
                            ind_1!!.isActivated = false
                            ind_2!!.isActivated = true
                        }
                    }

                    lastPage = pos
                }

            })
            holder!!.currentItem = 0
        }
    }

    private var lastPage = -1

    /**
     * Positions 0 to 2, bounded by getCount, map to Slide1, Slide2 and Slide3.
     */
    inner class Adapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> {
                    Slide1()
                }
                1 -> {
                    Slide2()
                }
                2 -> {
                    Slide3()
                }
                else -> Fragment()
            }
        }

        override fun getCount() = 3

    }

    class Slide1 : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_onboarding_slide_1, container, false)
        }
    }

    class Slide2 : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_onboarding_slide_2, container, false)
        }
    }

    /**
     * The buttons call back into the host by casting, so this fragment must be hosted by
     * OnboardingActivity.
     */
    class Slide3 : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_onboarding_slide_3, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            view.signOrLogin.background?.let { DrawableCompat.setTint(it, Color.WHITE) }

            view.asGuest.background?.let { DrawableCompat.setTint(it, Color.WHITE) }

            view.signOrLogin.setOnClickListener {
                (activity as OnboardingActivity).signOrLogin()
            }

            view.asGuest.setOnClickListener {
                (activity as OnboardingActivity).asGuest()
            }
        }
    }

    /**
     * Only a registered result ends onboarding; false leaves the slides open for another choice.
     */
    override fun proceed(registered: Boolean) {
        if (registered) {
            UserInfo.sawOnboarding = true
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Registration lasts until onDestroy, so sign-in results that arrive while paused behind
     * LoginEmailActivity still reach proceed.
     */
    override fun onResume() {
        super.onResume()
        AccountManager.addSigningListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        AccountManager.removeSigningListener(this)
    }

    /**
     * Skips sign-in; with sawOnboarding set, the next LaunchActivity start routes to MainScreen.
     */
    fun asGuest() {
        UserInfo.sawOnboarding = true
        finish()
    }

    /**
     * Request code 222. Completion arrives through proceed, and onActivityResult only calls super.
     */
    fun signOrLogin() {
        startActivityForResult<LoginEmailActivity>(222)
    }
}

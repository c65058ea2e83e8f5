/*
 * Hosts a two-tab screen, with an events tab and a subscriptions tab, on a bottom bar, and shows
 * one tab's fragment at a time. The fragments are kept in `tabs` under "tab_<id>" keys, which are
 * also their FragmentManager tags. onCreate either adds both fragments or finds the restored ones
 * by tag, then calls navigationListener. That listener updates the title and badge, hides both
 * fragments, shows the selected one and reloads it. Badge counts come from EventsRepository and
 * are refreshed when the repository reports request 0, on each tab switch, and when AccountManager
 * calls proceed. Menu actions open the filter, search and account screens, and onActivityResult
 * reacts to the filter (444) and account (666) request codes.
 */
package gdz.domashka.reshebnik.main.view

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.roughike.bottombar.OnTabReselectListener
import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.account.activity.AccountActivity
import gdz.domashka.reshebnik.account.activity.LoginEmailActivity
import gdz.domashka.reshebnik.common.AccountManager
import gdz.domashka.reshebnik.common.Reloadable
import gdz.domashka.reshebnik.common.SigningListener
import gdz.domashka.reshebnik.common.UserInfo
import gdz.domashka.reshebnik.common.checkScreenSize
import gdz.domashka.reshebnik.common.feedbackDialog
import gdz.domashka.reshebnik.common.showUrlIntent
import gdz.domashka.reshebnik.common.themedAlert
import gdz.domashka.reshebnik.eventlist.Scrollable
import gdz.domashka.reshebnik.filter.view.FilterActivity
import gdz.domashka.reshebnik.main.MainContract
import gdz.domashka.reshebnik.main.presenter.MainScreenPresenter
import gdz.domashka.reshebnik.repositories.EventsRepository
import gdz.domashka.reshebnik.repositories.RequestCompleteListener
import gdz.domashka.reshebnik.search.view.SearchActivity
import gdz.domashka.reshebnik.subscriptions.view.SubscriptionsFragment
import gdz.domashka.reshebnik.ui.planets.EventsFragment
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import java.util.HashMap

class MainScreen : AppCompatActivity(), MainContract.View, RequestCompleteListener, SigningListener, InstallReferrerStateListener {
    /**
     * Created in onCreate, so every use goes through a safe call.
     */
    var presenter: MainContract.Presenter? = null
    /**
     * Assigned only in onCreateOptionsMenu; until then the findItem calls in navigationListener,
     * showTab and highlightFilter do nothing.
     */
    private var menu: Menu? = null
    /**
     * Starts on the events tab; onRequestComplete refreshes the badge only while this is positive.
     */
    private var currentTabId = R.id.navigation_now
    /**
     * Set to true only when the launching intent carries a PAGE extra other than -1.
     */
    private var isFromNotification = false
    /**
     * Assigned in onCreate before navigationListener first runs; showTab uses !! on both keys, so
     * both tags must map to fragments.
     */
    private lateinit var tabs: HashMap<String, Fragment>
    /**
     * Filled with fresh instances in onCreate and emptied in onStop.
     */
    private val fragments = mutableListOf<Fragment>()

    /**
     * Collects every fragment the support FragmentManager creates while flCallbacks is registered,
     * including nested ones, because registration is recursive.
     */
    private val fragments2Clear = mutableListOf<Fragment>()
    private var currentFragment: Fragment? = null
    /**
     * Коллбэки для работы с фрагментами
     */
    val flCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        // Invoked by the FragmentManager, not by this class.
        override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
            super.onFragmentCreated(fm, f, savedInstanceState)
            //Запишем созданный фрагмент в список созданных
            fragments2Clear.add(f)
        }
    }

    /**
     * Holds "keys" or "subs", written by showTab for the tab just shown.
     */
    private var lastScreen = ""
    /**
     * Runs as the bottom bar's select listener and is also called directly. It first makes filter
     * and search visible, because showTab hides them again only for subscriptions. It then clears
     * the badge of the tab being left, refreshes the title and badge of the new tab, and shows it.
     */
    private val navigationListener = { itemId: Int ->
            menu?.findItem(R.id.action_category_filter)?.isVisible = true
            menu?.findItem(R.id.action_search)?.isVisible = true
            if (currentTabId != -1) {
                // The old tab's badge is removed here; updateTitle sets the new tab's badge right
                // after.
                bottomNavigation.getTabWithId(currentTabId).removeBadge()
            }
            currentTabId = itemId
            updateTitle(currentTabId)

            showTab(currentTabId)
            currentFragment = tabs[tabIdToFragmentTag(currentTabId)]
            if (supportFragmentManager.executePendingTransactions()) {
                if (currentFragment is Reloadable) {
                    (currentFragment as Reloadable).reload()
                }
            }
        }

    /**
     * For example, the events tab gives "tab_" followed by its id. The same string serves as the
     * map key and the FragmentManager tag.
     */
    private fun tabIdToFragmentTag(tabId: Int) = "tab_$tabId"

    init {
        // Registered when the object is constructed and removed in onDestroy.
        EventsRepository.addRequestCompleteListener(this)
    }

    private fun createNewFragments(): HashMap<String, Fragment> {
        // The events fragment is created with "keys", the same key updateTitle uses to look up its
        // badge count.
        return hashMapOf<String, Fragment>(
                tabKeys[0] to EventsFragment.getInstance("keys"),
                tabKeys[1] to SubscriptionsFragment.instance
        )
    }

    @Suppress("UNCHECKED_CAST")
    private fun findFragments(): HashMap<String, Fragment> {
        // Used after recreation, when the FragmentManager has restored the fragments that onCreate
        // added under these tags.
        return hashMapOf(
                tabKeys[0] to supportFragmentManager.findFragmentByTag(tabKeys[0]),
                tabKeys[1] to supportFragmentManager.findFragmentByTag(tabKeys[1])
        ) as HashMap<String, Fragment>
    }

    /**
     * Index 0 is the events tab and index 1 is the subscriptions tab; the other methods index this
     * list directly.
     */
    private val tabKeys = listOf(
            tabIdToFragmentTag(R.id.navigation_now),
            tabIdToFragmentTag(R.id.navigation_subscriptions)
    )

    /**
     * Created only while the install info has not been sent.
     */
    private var referrerClient: InstallReferrerClient? = null

    override fun proceed(registered: Boolean) {
        // The sign-in state can change the favorites badge, so the current tab is re-run through
        // the listener on the UI thread.
        runOnUiThread { navigationListener(currentTabId) }
    }

    override fun checkNeedSyncFavorite() {
        // The flag is set right after show, so the prompt appears at most once, whatever the user
        // picks.
        if (!UserInfo.oldFavoriteInfoAlreadyShowed) {
            alert(R.string.ask_sync_favorite) {
                positiveButton(R.string.sign_in_or_register) {
                    startActivity<LoginEmailActivity>()
                }
            }.show()
            UserInfo.oldFavoriteInfoAlreadyShowed = true
        }
    }

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        // Only an OK response ends the connection and marks the info as sent. Any other code
        // leaves the flag false, so the next onCreate connects again; an exception is ignored.
        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
            try {
                referrerClient?.let {
                    it.endConnection()
                    UserInfo.installInfoSent = true
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Показываем/скрываем индикатор установленного фильтра
     */
    override fun highlightFilter(highlight: Boolean) {
        // The icon must be the layer list set in onCreateOptionsMenu. Alpha 255 shows the
        // ic_indicator layer and 0 hides it.
        menu?.findItem(R.id.action_category_filter)?.apply {
            val icon = (this.icon as LayerDrawable).findDrawableByLayerId(R.id.ic_indicator)
            icon?.alpha = if (highlight) 255 else 0
        }
    }

    override fun onInstallReferrerServiceDisconnected() {

    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume, so proceed fires only while the screen is in the foreground.
        AccountManager.removeSigningListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Also called from onCreateOptionsMenu, because on first start the menu may not exist yet.
        presenter?.checkHighlight()
        AccountManager.addSigningListener(this)
    }

    /**
     * Обновляем счетчик уведомлений на кнопках панели навигации.
     */
    private fun updateTitle(id: Int): Boolean {
        // Any id other than the two tabs gives an empty key and an empty title, and the function
        // then returns false.
        val (key, tabTitle) = when (id) {
            R.id.navigation_now -> "keys" to getString(R.string.now_title)
            R.id.navigation_subscriptions -> "FAVORITE" to getString(R.string.favorite)
            else -> "" to ""
        }

        // A missing count becomes 0.
        var badgeCount = EventsRepository.requestItemsCount[key]
            ?: 0
        supportActionBar?.title = tabTitle

        // For example, requestItemsCount["FAVORITE"] = 5 with an unregistered user still shows 0.
        if (key == "FAVORITE" && !UserInfo.registered) {
            badgeCount = 0
        }
        // The old badge is removed before the new count is set.
        bottomNavigation.getTabWithId(id).removeBadge()
        bottomNavigation.getTabWithId(id).setBadgeCount(badgeCount)
        Log.i("HAHA", "now $badgeCount TV")

        // Returns true only for the two known tab ids.
        return key.isNotEmpty()
    }

    /**
     * В onCreate инициализируется и настраивается панель навигации и ее фрагменты, которые хранятся в словаре <"TAG", Fragment>
     * Фрагменты соответствуют разделам в панели навигации.
     * Если activity пересоздается при изменении ориентации, то считываем фрагменты по тегам,
     * если новая сессия, тогда создаем эти фрагменты.
     * По умолчанию показываем экран событий дня.
     * Сразу же скрываем фрагмент подписок.
     *
     * Отображаем кнопку meniu с иконкой бургера для старта AccountActivity в onOptionsItemSelected().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        presenter = MainScreenPresenter(this)
        window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)


        bottomNavigation.setOnTabSelectListener(navigationListener, false)

        // Only reselecting the events tab scrolls back to the top; the other tabs yield null and
        // do nothing. The cast requires that fragment to be Scrollable.
        bottomNavigation.setOnTabReselectListener(object : OnTabReselectListener {
            override fun onTabReSelected(tabId: Int) {
                when (tabId) {
                    R.id.navigation_now -> {
                        tabs[tabKeys[0]]
                    }
                    R.id.navigation_subscriptions -> {
                        null
                    }
                    else -> {
                        null
                    }
                }?.let {
                    (it as Scrollable).scrollToPosition(0)
                }


            }
        })

        bottomNavigation.setTabTitleTextAppearance(R.style.bottomBarTextAppearance)
        bottomNavigation.setBadgesHideWhenActive(false)
        bottomNavigation.setBadgeBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
        fragments.clear()
        fragments.addAll(listOf(
                EventsFragment.getInstance("keys"), SubscriptionsFragment.instance))
        // Registered before the fragments are added so their creation gets recorded; it is
        // unregistered in onStop.
        supportFragmentManager.registerFragmentLifecycleCallbacks(flCallbacks, true)

        // With no saved state, both fragments are created and added under their tags. On
        // recreation, for example after the filter result, the FragmentManager has restored them
        // and they are looked up instead.
        when (savedInstanceState) {
            null -> {
                tabs = createNewFragments()
                supportFragmentManager.beginTransaction()
                        .add(R.id.container, tabs[tabKeys[0]]!!, tabKeys[0])
                        .add(R.id.container, tabs[tabKeys[1]]!!, tabKeys[1])
                        .commit()
            }
            else -> {
                tabs = findFragments()
            }
        }
        // Starts on the events tab: subscriptions is hidden, events is shown and reloaded.
        navigationListener(R.id.navigation_now)
        // Any PAGE extra other than -1 moves the bar and marks subscriptions as the current tab.
        intent.getIntExtra("PAGE", -1)
                .takeIf { n -> n != -1 }
                ?.let {
                    bottomNavigation.selectTabAtPosition(2)
                    currentTabId = R.id.navigation_subscriptions
                    isFromNotification = true
                }

        checkScreenSize(container, ContextCompat.getColor(this, R.color.card_detailing))

        // The home button shows the hamburger icon and is handled as android.R.id.home in
        // onOptionsItemSelected.
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_hamburger)
        }

        if (UserInfo.needToShowFeedbackDialog()) showFeedbackSteps()

        // Starts the install-referrer handshake; the result arrives in
        // onInstallReferrerSetupFinished.
        if (!UserInfo.installInfoSent) {
            referrerClient = InstallReferrerClient.newBuilder(this).build()
            referrerClient?.startConnection(this)
        }


    }

    private fun showTab(tabId: Int) {
        // Both fragments are hidden and then the requested one is shown in a single transaction,
        // so exactly one tab stays visible.
        supportFragmentManager.beginTransaction()
                .hide(tabs[tabIdToFragmentTag(R.id.navigation_now)]!!)
                .hide(tabs[tabIdToFragmentTag(R.id.navigation_subscriptions)]!!)
                .show(tabs[tabIdToFragmentTag(tabId)]!!)
                .commit()
        when(tabId) {
            // The subscriptions tab hides filter and search; the next navigationListener call
            // makes them visible again.
            R.id.navigation_subscriptions -> {
                lastScreen = "subs"
                menu?.findItem(R.id.action_category_filter)?.isVisible = false
                menu?.findItem(R.id.action_search)?.isVisible = false
                SubscriptionsFragment.instance
            }
            R.id.navigation_now -> {
                lastScreen = "keys"
            }
        }
    }

    override fun onStop() {
        super.onStop()
        fragments.clear()
        Log.i("MS", "MainScreen onStop")
        // Paired with the registration in onCreate.
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(flCallbacks)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener added in init.
        EventsRepository.removeRequestCompleteListener(this)
        Log.i("MS", "MainScreen onDestroy")
    }

    override fun onRestart() {
        super.onRestart()
        Log.i("MS", "MainScreen onRestart")
    }

    /**
     * Создаем меню для панели приолжения.
     * */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)

        // Kept so other methods can toggle items after creation.
        this.menu = menu
        val filter = menu.findItem(R.id.action_category_filter)
        // Swapped for a layer list so highlightFilter can find the ic_indicator layer.
        filter.icon = ContextCompat.getDrawable(this, R.drawable.layer_list_filter)
        presenter?.checkHighlight()

        return true
    }

    /**
     * Обрабатываем нажатие на иконку меню приложения.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val isConsumed: Boolean

        when (item.itemId) {
            // Request codes 444 and 666 are matched in onActivityResult.
            R.id.action_category_filter -> {
                showFilterDialog()
                isConsumed = true
            }
            R.id.action_search -> {
                startActivity<SearchActivity>()
                isConsumed = true
            }
            android.R.id.home -> {
                overridePendingTransition(0, 0)
                startActivityForResult<AccountActivity>(666)
                isConsumed = true
            }
            else -> {
                isConsumed = false
            }
        }
        return isConsumed
    }

    //region Filter Dialog
    private fun showFilterDialog() {
        overridePendingTransition(0, 0)
        startActivityForResult<FilterActivity>(444)
    }
    //endregion

    //region Request listener
    override fun onRequestComplete(request: Int, eventID: Int) {
        // Only request 0 refreshes the badge; updateTitle touches views, so the work is posted to
        // the UI thread.
        if (request == 0) {
            runOnUiThread { if (currentTabId > 0) updateTitle(currentTabId) }

        }
    }
    //endregion



    override fun onResumeFragments() {
        super.onResumeFragments()
        Log.i("MS", "MainScreen onResumeFragments")
    }


    /**
     * Records the last request code passed to onActivityResult.
     */
    var lastRequestCode = -1

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        lastRequestCode = requestCode

        when(requestCode) {
            444 -> {
                // Recreating brings savedInstanceState back, so onCreate looks up the existing
                // fragments by tag.
                recreate()
            }
            666 -> {
                // Checks that tabs was assigned before looping over it.
                if(this::tabs.isInitialized) {
                    for (fragment in tabs.values) {
                        // In effect the condition matches only SubscriptionsFragment, and
                        // favorites reload only for registered users.
                        if (fragment !is EventsFragment && fragment is SubscriptionsFragment) {
                            if (UserInfo.registered) fragment.presenter.loadFavoriteList()
                        }
                    }
                }

            }
            else -> {

            }

        }
    }



    override fun recreateMainScreen() {
        // Same favorites reload as for result 666, but without the isInitialized check, so tabs
        // must already be set by onCreate.
        for (fragment in tabs.values) {
            if (fragment !is EventsFragment && fragment is SubscriptionsFragment) {
                if (UserInfo.registered) fragment.presenter.loadFavoriteList()
            }
        }
    }

    private fun showFeedbackSteps() {
        // Two-step flow. "Yes" asks for a store review: accepting opens the app's store page and
        // marks the feedback completed, while declining marks it uncompleted and raises the
        // counter. "Not really" opens a feedback form whose text goes to the presenter. Dismissing
        // a prompt marks the feedback uncompleted.
        supportFragmentManager.themedAlert(getString(R.string.enjoying_im)) {
            yes (this@MainScreen.getString(R.string.yes)) {
                supportFragmentManager.themedAlert(getString(R.string.review_pm)) {
                    yes (this@MainScreen.getString(R.string.yes_sure)) {
                        this@MainScreen.showUrlIntent("https://play.google.com/store/apps/details?id=gdz.domashka.reshebnik")
                        UserInfo.feedbackCompleted()
                    }
                    no (this@MainScreen.getString(R.string.no_thanks)) {
                        UserInfo.feedbackUnCompleted()
                        UserInfo.feedbackUncompletedCount++
                    }
                    doOnDismiss {
                        UserInfo.feedbackUnCompleted()
                    }
                }

            }
            no (this@MainScreen.getString(R.string.not_really)) {
                supportFragmentManager.feedbackDialog {
                    // Sending marks the feedback completed before the dialog closes; cancel raises
                    // the uncompleted counter instead.
                    send {
                        presenter?.sendFeedback(feedbackText)
                        UserInfo.feedbackCompleted()
                        dismiss()
                    }
                    cancel {
                        UserInfo.feedbackUncompletedCount++
                        UserInfo.feedbackUnCompleted()
                        dismiss()
                    }
                }
            }
            doOnDismiss {
                UserInfo.feedbackUnCompleted()
            }
        }

    }

}

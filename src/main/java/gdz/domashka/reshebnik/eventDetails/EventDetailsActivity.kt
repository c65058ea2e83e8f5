/*
 * Shows one event's details as scrollable tabs in a ViewPager, with swipe-to-go-back support
 * through SwipeBackActivityHelper. It reads EVENT_ID, EVENT_SUBJECT and PAGE from the launching
 * intent and asks EventDetailPresenter to load the event. The presenter answers through the view
 * callbacks. initAdapter builds the pager from the sections, and setInformation then passes the
 * loaded data into that adapter, so it must come after initAdapter. Connection failures show an
 * error group whose retry button repeats the load, and the presenter is disposed when the activity
 * is destroyed.
 */
package gdz.domashka.reshebnik.eventDetails

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.common.checkScreenSize
import gdz.domashka.reshebnik.data.models.Desicion
import gdz.domashka.reshebnik.data.models.Head
import gdz.domashka.reshebnik.data.models.Information
import gdz.domashka.reshebnik.eventDetails.adapter.DetailsPagerAdapter
import gdz.domashka.reshebnik.eventDetails.presenter.EventDetailPresenter
import kotlinx.android.synthetic.main.activity_event_details.*
import me.imid.swipebacklayout.lib.SwipeBackLayout
import me.imid.swipebacklayout.lib.Utils
import me.imid.swipebacklayout.lib.app.SwipeBackActivityBase
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper

class EventDetailsActivity : AppCompatActivity(), EventDetailsContract.View, SwipeBackActivityBase, ViewPager.OnPageChangeListener {
    private var savedState: Bundle? = null
    private var detailsAdapter: DetailsPagerAdapter? = null
    /**
     * Index of the tab to show. It starts from the PAGE extra and then follows the user's tab
     * selection.
     */
    private var lastPage: Int? = null
    /**
     * Starts as the EVENT_SUBJECT extra and is replaced by showEventName once the presenter knows
     * the name.
     */
    private var toolbarTitle = ""

    lateinit var presenter: EventDetailPresenter

    private var mHelper: SwipeBackActivityHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedState = savedInstanceState
        // The helper's lifecycle calls are split between onCreate and onPostCreate, and every
        // swipe-back method below goes through it.
        mHelper = SwipeBackActivityHelper(this)
        mHelper?.onActivityCreate()
        setContentView(R.layout.activity_event_details)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        container.adapter = detailsAdapter
        tabs.tabMode = TabLayout.MODE_SCROLLABLE
        presenter = EventDetailPresenter(this)
        container.addOnPageChangeListener(this)
        errorGroup.visibility = View.GONE
        // A missing EVENT_ID extra reaches the presenter as -1.
        presenter.loadEventDetails(intent.getIntExtra("EVENT_ID", -1))

        // Retry clears the error state and shows the spinner before reloading with the same ID.
        retryButton.setOnClickListener {
            errorGroup.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            presenter.loadEventDetails(intent.getIntExtra("EVENT_ID", -1))
        }
        checkScreenSize(container)
        toolbarTitle = intent.getStringExtra("EVENT_SUBJECT") ?: ""
        // An empty or missing subject keeps the toolbar's default title.
        if (toolbarTitle.isNotEmpty()) {
            supportActionBar?.title = toolbarTitle
        }
    }

    /**
     * Error state: the tabs and spinner are hidden and the connection-error text and image are
     * shown.
     */
    override fun showInternetRequired() {
        errorGroup.visibility = View.VISIBLE
        tabs.visibility = View.GONE
        errorTitle.text = getString(R.string.something_wrong)
        errorDescription.text = getString(R.string.error_description)
        errorImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.error_connection))
        progressBar.visibility = View.GONE
    }

    override fun initAdapter(detailSection: Array<Desicion>) {
        detailsAdapter = DetailsPagerAdapter(detailSection, supportFragmentManager, this)
        // The ID is set before the adapter is attached, so fragments created by getItem receive
        // it.
        detailsAdapter?.eventID = intent.getIntExtra("EVENT_ID", 0)
        container.adapter = detailsAdapter
        val page = intent.getIntExtra("PAGE", -1)
        // A PAGE past the end falls back to the first tab. With three sections, PAGE 5 gives 0 and
        // PAGE 1 gives 1.
        lastPage = if (detailSection.size > page) page else 0
        // This keeps the tab indicator in step with swipes, alongside this activity's own page
        // listener.
        container.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabs))
        tabs.setupWithViewPager(container)
        container.currentItem = lastPage ?: 0
        progressBar.visibility = View.GONE
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        mHelper?.onPostCreate()
    }

    override fun onDestroy() {
        // The presenter is released before the activity tears down, so late results have nowhere
        // to land.
        presenter.dispose()
        super.onDestroy()
    }

    override fun setTitle(title: String) {
        toolbar.title = title
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        // getSection returns the position unchanged, so lastPage is simply the selected index.
        lastPage = detailsAdapter?.getSection(position)
    }

    override fun setInformation(head: Head, information: Information, desicion: Array<Desicion>) {
        tabs.visibility = View.VISIBLE
        // If initAdapter has not run yet, detailsAdapter is null and this data is dropped.
        detailsAdapter?.setInformationData(head, information, desicion)
    }

    override fun showEventName(eventName: String) {
        toolbar.title = eventName
        toolbarTitle = eventName
    }

    override fun scrollToFinishActivity() {
        // The activity is made translucent first, so the screen beneath stays visible while this
        // one slides away.
        Utils.convertActivityToTranslucent(this)
        getSwipeBackLayout()?.scrollToFinishActivity()
    }

    override fun setSwipeBackEnable(enable: Boolean) {
        getSwipeBackLayout()?.setEnableGesture(enable)
    }

    override fun getSwipeBackLayout(): SwipeBackLayout? {
        return mHelper?.swipeBackLayout
    }
}

/*
 * Shows a paged list of events with pull-to-refresh and infinite scrolling. onViewCreated attaches
 * the fragment to PlanetsPresenter, wires the RecyclerView, and runs onRefresh to request page
 * START_PAGE. Further pages come from loadMore, which can be triggered both by the scroll listener
 * and by the adapter's own callback. PlanetsInteractor fetches each page and passes the answer to
 * the presenter, which calls back updatePlanetList, showError or loadFailed. The field nextPage is
 * the state shared by these paths: it decides which page to request next and which answers are
 * kept.
 */
package gdz.domashka.reshebnik.ui.planets

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.common.showAllowingStateLoss
import gdz.domashka.reshebnik.common.UserInfo
import gdz.domashka.reshebnik.common.glide.GlideApp
import gdz.domashka.reshebnik.data.db.Event
import gdz.domashka.reshebnik.dialogs.AuthRequiredDialog
import gdz.domashka.reshebnik.eventlist.Scrollable
import gdz.domashka.reshebnik.eventlist.adapters.EventsAdapter
import gdz.domashka.reshebnik.eventlist.iteractor.EventListContract
import gdz.domashka.reshebnik.repositories.EventsRepository
import gdz.domashka.reshebnik.ui.utils.InfiniteScrollListener
import kotlinx.android.synthetic.main.fragment_events.*

class EventsFragment : Fragment(), EventListContract.View, SwipeRefreshLayout.OnRefreshListener, Scrollable {
    var infiniteScrollListener: InfiniteScrollListener? = null
    // The fragment is passed as the view right away; onViewCreated sets it again and onDestroyView
    // clears it.
    private val presenter = PlanetsPresenter(this, PlanetsInteractor())
    // Null stops further paging, because loadMore skips a null value.
    private var nextPage: Int? = 0
    private val START_PAGE = 0


    // Lazy because GlideApp.with needs context!!, which exists only while attached; setAdapter
    // touches it first. The three callbacks load more, forward like toggles to the repository with
    // an empty completion, and gate actions behind sign-in.
    private val adapter by lazy {
        EventsAdapter(
            { loadMore() },
            { id, liked ->
                EventsRepository.changeLikeStatus(id, liked) {}
            },
            {
                // Unregistered users are asked to sign in before the action is allowed
                val isAuthed = UserInfo.registered.apply {
                    // apply returns its receiver, so isAuthed is the registered flag itself; the
                    // dialog, carrying the requested type under "types", appears only when it is
                    // false.
                    if (!this) {
                        AuthRequiredDialog().apply {
                            arguments = Bundle().apply {
                                putString("types", it)
                            }
                        }.showAllowingStateLoss(childFragmentManager, "")
                    }

                }
                isAuthed
            },
            GlideApp.with(context!!)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_events, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.viewState = this
        setAdapter(events)
        onRefresh()
    }

    fun setAdapter(recyclerView: RecyclerView) {
        // Needs the inflated layout, since it reaches the synthetic views refresh_events and
        // events.
        refresh_events.setOnRefreshListener(this)
        val lm = LinearLayoutManager(context)
        recyclerView.layoutManager = lm
        recyclerView.adapter = adapter
        // Scrolling and the adapter can both ask for the same page; updatePlanetList drops the
        // repeated answer.
        infiniteScrollListener = InfiniteScrollListener({ loadMore() }, lm)
        events.addOnScrollListener(
            infiniteScrollListener!!
        )
    }

    // Answers that land while the view is gone are dropped; onViewCreated attaches it again.
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.viewState = null
    }

    fun loadMore() {
        nextPage?.let {
            // Adding START_PAGE offsets the stored page: a stored 2 with START_PAGE 0 requests
            // page 2.
            presenter.loadMore(it + START_PAGE)
        }
    }

    // nextPage is the page to ask for next; an answer is taken only when it moves past the stored
    // one (stored 2 drops a repeated answer 2, appends 3). onRefresh resets it to START_PAGE.
    override fun updatePlanetList(data: List<Event>, nextPage: Int?) {
        // Accept the first page or any page past the last one shown
        if (nextPage == START_PAGE || nextPage!! > this.nextPage!!) {
            // notifyDataSetChanged redraws every row rather than just the appended ones.
            adapter.appendData(data)
            events.adapter?.notifyDataSetChanged()
            this.nextPage = nextPage
        }
    }

    override fun loadFailed() {
        // It only stops the refresh spinner; the presenter also calls it on success.
        refresh_events.isRefreshing = false
    }

    override fun showError() {
        // post defers the adapter change to the UI thread's queue so it runs outside the current
        // layout or scroll pass.
        events.post {
            adapter.setIsServerError(true)

        }
    }

    override fun changeLikedStatus(id: Int, liked: Boolean) {
        events.post {
            adapter.checkLikedStatus(id, liked)
        }
    }

    override fun scrollToPosition(position: Int) {
        events.scrollToPosition(position)
    }

    override fun onRefresh() {
        // Clearing comes before the request so the first answer meets an empty list, and resetting
        // nextPage lets the START_PAGE answer through the first branch of the check.
        adapter.clear()
        infiniteScrollListener?.clear()
        nextPage = START_PAGE
        presenter.loadMore(START_PAGE)
    }

    companion object {
        private var instanceCount = 0

        /**
         * Returns the one cached fragment, so each call with "keys" yields the same instance; any
         * other key throws.
         */
        fun getInstance(key: String): Fragment {
            return cache[key] ?: throw IllegalArgumentException(
                "argument 'period' must be in arrayOf(TAB_TV, FUTURE, PAST)"
            )
        }

        /**
         * Built once when the companion initialises, so makeInstance runs a single time.
         */
        private val cache = mapOf<String, Fragment>(
            "keys" to makeInstance("keys"))

        private fun makeInstance(key: String): Fragment {
            return EventsFragment().apply {
                arguments = Bundle().apply { putString("period", key) }
            }.also {
                // The postfix ++ logs the count before it grows, so the first instance logs 0.
                Log.i("EvFr", "Instance news: ${instanceCount++}")
            }
        }
    }
}

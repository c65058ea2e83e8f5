/*
 * Exercises search at three levels: SearchActivity typed into through its SearchView, the
 * SearchAdapter rows and footer notifications, and SearchPresenter driven directly with a
 * recording SearchContract.View. Typing fills the list from the server. An empty query clears it
 * at once with no request, and a failed request leaves one error row whose retry repeats the
 * search. A presenter whose nextPage is 1 delivers results through appendData along with the
 * following page number.
 */
package gdz.domashka.reshebnik

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import gdz.domashka.reshebnik.data.db.Event
import gdz.domashka.reshebnik.data.models.ParamsModel
import gdz.domashka.reshebnik.eventDetails.EventDetailsActivity
import gdz.domashka.reshebnik.eventlist.iteractor.SearchContract
import gdz.domashka.reshebnik.search.adapter.SearchAdapter
import gdz.domashka.reshebnik.search.presenter.SearchInteractor
import gdz.domashka.reshebnik.search.presenter.SearchPresenter
import gdz.domashka.reshebnik.search.view.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SearchTest : AppTest() {
    private val SearchActivity.list get() = findViewById<RecyclerView>(R.id.resultList)
    /**
     * Passing false to setQuery does not submit, so these searches run from the text change alone.
     */
    private fun SearchActivity.type(text: String) = findViewById<SearchView>(R.id.searchBar).setQuery(text, false)

    @Test
    fun typedQueriesListMatchingBooksAndATapOpensOne() {
        val main = startSyncedMain()
        main.findViewById<View>(R.id.action_search).performClick()
        val search = startNext(main, SearchActivity::class.java)
        val empty = search.findViewById<View>(R.id.emptyContent)
        search.type("Мордкович")
        waitUntil { search.list.adapter!!.itemCount == 3 }
        // Each of the three rows shows author text containing the query.
        assertTrue((0..2).all { search.list.row(it).findViewById<TextView>(R.id.authorBook).text.contains("Мордкович") })
        // Surrounding spaces and lower case are expected to still match one book.
        search.type(" макарычев ")
        waitUntil { search.list.adapter!!.itemCount == 1 }
        assertEquals(View.GONE, empty.visibility)
        search.list.row(0).performClick()
        val details = shadowOf(search).nextStartedActivity
        assertEquals(EventDetailsActivity::class.java.name, details.component?.className)
        // The tap passes the book's int id and its subject to the details screen.
        assertEquals(12, details.getIntExtra("EVENT_ID", -1))
        assertEquals("Алгебра", details.getStringExtra("EVENT_SUBJECT"))
        search.type("квантовая")
        // A query with no match empties the adapter and shows the emptyContent view.
        waitUntil { empty.visibility == View.VISIBLE && search.list.adapter!!.itemCount == 0 }
    }

    @Test
    fun aFailedSearchShowsTheErrorFooterWhoseRetrySearchesAgain() {
        val search = start(SearchActivity::class.java)
        val adapter = search.list.adapter!!
        // Changes the api.secret property so the next request is refused. The finally block
        // restores it even if the wait times out, so later tests are not affected.
        System.setProperty("api.secret", "wrong-secret")
        try {
            search.type("алгебра")
            // The failure appears as a single row of view type 666 in place of results.
            waitUntil { adapter.itemCount == 1 && adapter.getItemViewType(0) == 666 }
        } finally {
            System.setProperty("api.secret", "local-secret")
        }
        val footer = search.list.row(0)
        assertEquals(search.getString(R.string.server_dialog_title), footer.findViewById<TextView>(R.id.errorText).text.toString())
        footer.findViewById<View>(R.id.retry).performClick()
        // Retry runs with the restored property, so the same query is expected to give five
        // ordinary rows of view type 0.
        waitUntil { adapter.itemCount == 5 && (0..4).all { adapter.getItemViewType(it) == 0 } }
    }

    @Test
    fun anEmptyQueryClearsTheListAtOnceAndRestartsPaging() {
        val got = mutableListOf<List<Event>>()
        val presenter = SearchPresenter(object : SearchContract.View {
            override fun onLoadError() {}
            override fun setData(data: List<Event>) { got.add(data) }
            override fun appendData(planets: List<Event>, nextPage: Int?) {}
        }, SearchInteractor())
        presenter.nextPage = 2
        // An empty query resets nextPage to 0 and calls setData with an empty list before setQuery
        // returns.
        presenter.setQuery("")
        // No request: the empty list arrives before this returns.
        assertEquals(listOf(emptyList<Event>()), got)
        assertEquals(0, presenter.nextPage)
    }

    @Test
    fun theFooterComesAndGoesAsTheRowAfterTheResults() {
        val search = start(SearchActivity::class.java)
        val adapter = search.list.adapter as SearchAdapter
        search.type("Мордкович")
        waitUntil { adapter.itemCount == 3 }
        val told = mutableListOf<String>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(start: Int, count: Int) { told.add("+$start") }
            override fun onItemRangeRemoved(start: Int, count: Int) { told.add("-$start") }
            override fun onItemRangeChanged(start: Int, count: Int) { told.add("~$start") }
        })
        // The footer is inserted and removed at position 3, just after the three results. The
        // error footer changes that same row in place and is then removed.
        adapter.showFooter(); adapter.hideFooter()
        adapter.showFooter(); adapter.showErrorFooter(); adapter.hideErrorFooter()
        assertEquals(listOf("+3", "-3", "+3", "~3", "-3"), told)
    }

    @Test
    fun aLaterPageIsAddedToTheListAndNamesTheNextPage() {
        val got = mutableListOf<String>()
        val presenter = SearchPresenter(object : SearchContract.View {
            override fun onLoadError() { got.add("error") }
            override fun setData(data: List<Event>) { got.add("set ${data.size}") }
            override fun appendData(planets: List<Event>, nextPage: Int?) { got.add("append ${planets.size}, next $nextPage") }
        }, SearchInteractor())
        // With nextPage at 1, the presenter appends the results instead of replacing the list, and
        // it reports 10 items with next page 2.
        presenter.nextPage = 1
        presenter.setQuery(".")
        waitUntil { got.isNotEmpty() }
        assertEquals(listOf("append 10, next 2"), got)
    }

    @Test
    fun theKeyboardSearchKeySearchesTheTextInTheField() {
        val search = start(SearchActivity::class.java)
        val bar = search.findViewById<SearchView>(R.id.searchBar)
        search.type("Мордкович")
        waitUntil { search.list.adapter!!.itemCount == 3 }
        search.type("макарычев")
        // Looks up the SearchView's inner text field by its platform id and fires the IME search
        // action on it, as the keyboard key would.
        bar.findViewById<TextView>(search.resources.getIdentifier("android:id/search_src_text", null, null)).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The query text stays as typed after the search action.
        assertEquals("макарычев", bar.query.toString())
        waitUntil { search.list.adapter!!.itemCount == 1 }
    }

    @Test
    fun aResultWithNoClassesIsShown() {
        val search = start(SearchActivity::class.java)
        (search.list.adapter as SearchAdapter).setData(listOf(Event(ParamsModel(5), subject = "Алгебра")))
        // An Event built from ParamsModel(5) with only a subject still binds a row; classBook then
        // shows only the fixed text, with no class numbers before it.
        assertEquals(" клас\u0063", search.list.row(0).findViewById<TextView>(R.id.classBook).text.toString())
    }
}

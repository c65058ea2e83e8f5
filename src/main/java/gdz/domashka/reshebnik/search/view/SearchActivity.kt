/*
 * This screen runs the search. SearchView text, with the initial value skipped and debounced by
 * 200 ms, is passed as a stream to the presenter, which later calls back with results or errors.
 * Results go to the adapter through posts to the list, so adapter changes run in the order they
 * were issued. The adapter's callbacks toggle likes, check registration and ask the presenter to
 * reload.
 */
package gdz.domashka.reshebnik.search.view

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.jakewharton.rxbinding2.widget.RxSearchView
import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.common.UserInfo
import gdz.domashka.reshebnik.common.showAllowingStateLoss
import gdz.domashka.reshebnik.data.db.Event
import gdz.domashka.reshebnik.dialogs.AuthRequiredDialog
import gdz.domashka.reshebnik.eventlist.iteractor.SearchContract
import gdz.domashka.reshebnik.repositories.EventsRepository
import gdz.domashka.reshebnik.search.adapter.SearchAdapter
import gdz.domashka.reshebnik.search.presenter.SearchInteractor
import gdz.domashka.reshebnik.search.presenter.SearchPresenter
import kotlinx.android.synthetic.main.activity_search.*
import java.util.concurrent.TimeUnit

class SearchActivity : AppCompatActivity(), SearchContract.View {

    /**
     * The presenter holds this activity as its view, so interactor callbacks land in appendData,
     * setData and onLoadError.
     */
    private val presenter = SearchPresenter(this, SearchInteractor())
    /**
     * The second lambda returns whether the user is registered and opens the dialog when they are
     * not. The third reloads the last stored query at the current nextPage.
     */
    private val adapter = SearchAdapter(
        { id, value -> EventsRepository.changeLikeStatus(id, value) {} },
        { type ->
            val registered = UserInfo.registered
            // Незарегистрированному пользователю показывается диалог авторизации
            if (!registered) {
                val dialog = AuthRequiredDialog()
                dialog.arguments = Bundle().apply { putString("types", type) }
                dialog.showAllowingStateLoss(supportFragmentManager, "")
            }
            registered
        },
        { presenter.setQuery("}|{") }
    )
    private var lastQuery = ""

    /**
     * Добавление данных к существующим в адаптере
     */
    override fun appendData(data: List<Event>, nextPage: Int?) {
        emptyContent.visibility = if (data.isEmpty()) View.VISIBLE else View.GONE
        // Posting queues the change on the UI thread behind earlier posts, which onLoadError's
        // ordered steps rely on.
        resultList.post {
            adapter.appendData(data)
        }
        // The interactor calls this only when the page is non-null, so the !! holds. The value
        // stored here is the page the next load requests.
        presenter.nextPage = nextPage!!
    }

    /**
     * Замена существующих данных в адаптере
     */
    override fun setData(data: List<Event>) {
        emptyContent.visibility = if (data.isEmpty()) View.VISIBLE else View.GONE
        resultList.post {
            adapter.setData(data)
        }
    }

    /**
     * Действия при возникновении ошибки при подгрузке данных
     */
    override fun onLoadError() {
        // First, as setData drops the error footer that the posts below then show.
        setData(emptyList())
        resultList.post {
            adapter.hideFooter()
        }
        resultList.post {
            adapter.hideErrorFooter()
        }
        // Posted after the two hiding steps above, so the error footer is what stays.
        resultList.post {
            adapter.serverError = true
            adapter.showErrorFooter()
        }
        resultList.post {
            adapter.notifyItemChanged(adapter.itemCount - 1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.title = ""
        toolbar.setNavigationOnClickListener { onBackPressed() }
        resultList.layoutManager = LinearLayoutManager(this)
        resultList.adapter = adapter
        // The search button is clicked and the action view expanded so the field opens ready for
        // typing.
        searchBar.findViewById<View>(R.id.search_button)?.performClick()
        searchBar.onActionViewExpanded()
        // Fast typing of "abc" within 200 ms yields a single setQuery("abc").
        val queryObservable = RxSearchView.queryTextChanges(searchBar)
            .skipInitialValue()
            .debounce(200L, TimeUnit.MILLISECONDS)
            .doOnNext { lastQuery = it.toString() }
        presenter.setQueryObservable(queryObservable)
        // Returning true consumes the close, and the button click keeps the search field expanded.
        searchBar.setOnCloseListener {
            searchBar.findViewById<View>(R.id.search_button)?.performClick()
            true
        }
        // The SearchView's inner text field is found by its platform resource name at runtime.
        val id = searchBar.context
            .resources
            .getIdentifier("android:id/search_src_text", null, null)
        val textView = searchBar.findViewById<View>(id) as EditText
        // The keyboard search key resubmits the field's current text through the SearchView.
        textView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchBar.setQuery(searchBar.query.toString(), true)
                true
            } else {
                false
            }
        }
    }

    /**
     * Обработка нажатий на кнопку поиска
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the search menu item counts as handled. The up arrow is handled by the toolbar's
        // navigation listener instead.
        return item.itemId == R.id.app_bar_search
    }
}

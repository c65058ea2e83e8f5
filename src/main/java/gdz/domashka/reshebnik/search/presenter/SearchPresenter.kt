/*
 * Turns search-field text into page loads. Each text emitted by the observable reaches setQuery on
 * the main thread. An empty text clears the list. Any other text asks the interactor for the
 * stored query at nextPage, which the view advances after each appended page.
 */
package gdz.domashka.reshebnik.search.presenter

import gdz.domashka.reshebnik.eventlist.iteractor.SearchContract
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class SearchPresenter(var viewState: SearchContract.View?, var searchInteractor: SearchInteractor) : SearchContract.Presenter {

    /**
     * This starts at 0, so the first load replaces the list. Only an empty query resets it here.
     */
    var nextPage = 0
    private var query = ""

    /**
     * Обновление данных поиска по запросу
     */
    override fun setQuery(query: String) {
        if (query.isEmpty()) {
            nextPage = 0
            viewState?.setData(listOf())
        } else {
            // "}|{" — повтор последнего сохранённого запроса
            if(query != "}|{")
                this.query = query
            searchInteractor.loadDataByPage(viewState!!, nextPage, this.query)
        }
    }


    override fun setQueryObservable(queryObservable: Observable<CharSequence>) {
        // If the stream errors, the subscription ends, so later text changes are no longer
        // handled.
        queryObservable
            .switchMap { Observable.just(it.toString()) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { setQuery(it) },
                { it.printStackTrace() }
            )
    }
}

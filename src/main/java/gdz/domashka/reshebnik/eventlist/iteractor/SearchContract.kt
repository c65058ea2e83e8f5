/*
 * Pairs a search presenter, fed either a stream of query text or a single query string, with a
 * view that replaces or appends event results.
 */
package gdz.domashka.reshebnik.eventlist.iteractor

import gdz.domashka.reshebnik.data.db.Event

import io.reactivex.Observable

interface SearchContract {
    interface Presenter {
        fun setQueryObservable(queryObservable: Observable<CharSequence>)
        fun setQuery(query: String)
    }

    interface View {
        fun onLoadError()
        fun setData(data: List<Event>)
        fun appendData(planets: List<Event>, nextPage: Int?)
    }
}

/*
 * Declares the callbacks for an event list: the presenter receives a loaded page or a load error,
 * and the view draws pages, errors and like-state changes.
 */
package gdz.domashka.reshebnik.eventlist.iteractor

import gdz.domashka.reshebnik.data.db.Event

interface EventListContract {
    interface Presenter {
        fun onLoadSuccess(planets: List<Event>?, nextPage: Int?)
        fun onLoadError()
    }

    interface View {
        fun updatePlanetList(data: List<Event>, nextPage: Int?)
        fun showError()
        fun loadFailed()
        fun changeLikedStatus(id: Int, liked: Boolean)
    }
}

/*
 * Sits between EventsFragment and PlanetsInteractor, turning fetch results into view calls and
 * dropping them when viewState is null.
 */
package gdz.domashka.reshebnik.ui.planets

import gdz.domashka.reshebnik.data.db.Event
import gdz.domashka.reshebnik.eventlist.iteractor.EventListContract

class PlanetsPresenter(
    var viewState: EventListContract.View?,
    var planetsInteractor: PlanetsInteractor
)
    :
    EventListContract.Presenter {

    fun loadMore(nextPage: Int?) {
        // A null page issues no request.
        nextPage?.let { planetsInteractor.getPlanets(this, nextPage) }
    }

    override fun onLoadSuccess(items: List<Event>?, nextPage: Int?) {
        if (items != null){
            // Stops the refresh spinner before the new items are applied.
            viewState?.loadFailed()
            viewState?.updatePlanetList(items, nextPage)
        } else {
            // A missing item list, such as from an empty HTTP body, is shown as an error.
            onLoadError()
        }
    }

    override fun onLoadError() {
        viewState?.loadFailed()
        viewState?.showError()
    }
}

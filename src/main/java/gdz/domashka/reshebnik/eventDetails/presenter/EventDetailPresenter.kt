/*
 * Loads one event's details from EventsRepository on an io thread, then hands them to the view on
 * the main thread. If the load fails, it logs the error and asks the view to show that internet is
 * required.
 */
package gdz.domashka.reshebnik.eventDetails.presenter

import gdz.domashka.reshebnik.eventDetails.EventDetailsContract
import gdz.domashka.reshebnik.repositories.EventsRepository

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class EventDetailPresenter(val viewState: EventDetailsContract.View) :
    EventDetailsContract.Presenter {
    // The running load; dispose() at the screen's destroy drops its answer.
    private var loading: Disposable? = null

    override fun loadEventDetails(eventID: Int) {
        loading = EventsRepository.loadEventInfo(eventID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The adapter is built from detailsTab before setInformation receives the same
                // detailsTab along with the head and information.
                viewState.initAdapter(it.detailsTab)
                viewState.setInformation(it.head, it.information, it.detailsTab)
            }, {
                it.printStackTrace()
                viewState.showInternetRequired()
            })
    }

    /**
     * This does nothing before the first loadEventDetails, because loading is still null then.
     */
    fun dispose() {
        loading?.dispose()
    }
}

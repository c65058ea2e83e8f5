package gdz.domashka.reshebnik.subscriptions.presenter

import gdz.domashka.reshebnik.common.plusAssign
import gdz.domashka.reshebnik.repositories.EventsRepository
import gdz.domashka.reshebnik.repositories.RequestCompleteListener
import gdz.domashka.reshebnik.subscriptions.SubsriptionsContract

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class SubscriptionsPresenter(val viewState: SubsriptionsContract.View) : SubsriptionsContract.Presenter,
    RequestCompleteListener {
    private var disposables = CompositeDisposable()

    init {
        // The repository holds this presenter until release, so finished requests reload the list.
        EventsRepository.addRequestCompleteListener(this)
    }

    /**
     * Called when the fragment's view is destroyed: the repository lets go of this presenter and
     * loads in flight or started later are dropped. The next view builds a new presenter.
     */
    fun release() {
        EventsRepository.removeRequestCompleteListener(this)
        disposables.dispose()
    }

    override fun onRequestComplete(request: Int, eventID: Int) {
        // Request code 0 is ignored. Any other code triggers a reload.
        if (request != 0) {
            loadFavoriteList()
        }
    }

    override fun loadFavoriteList() {
        // The list is loaded on the io scheduler and delivered on the main thread.
        disposables += EventsRepository.loadFavoriteList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { events ->
                    viewState.setData(events)

                    // setData runs even for an empty list so old rows are cleared first.
                    if (events.isEmpty()) {
                        viewState.emptyContent()
                    }
                },
                {throwable ->
                    throwable.printStackTrace()
                    viewState.loadFailed()
                }
            )
    }

    override fun unFollow(id: Int) {
        EventsRepository.changeLikeStatus(
            id,
            false,
            status = { success ->
                if (success) viewState.eventUnFollowSuccess(id) else viewState.eventUnFollowFailed(id)
            }
        )
    }

}

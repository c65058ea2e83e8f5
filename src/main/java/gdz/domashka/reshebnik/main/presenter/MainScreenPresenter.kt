/*
 * Drives the main screen. On construction it loads app settings on a background thread, then asks
 * the view, on the main thread, to check whether favorites need syncing. It recomputes the filter
 * highlight from the shared UserInfo filter fields and passes the result to the view. It forwards
 * user feedback to the REST API.
 */
package gdz.domashka.reshebnik.main.presenter

import gdz.domashka.reshebnik.common.UserInfo
import gdz.domashka.reshebnik.common.api.RestApi
import gdz.domashka.reshebnik.main.MainContract
import gdz.domashka.reshebnik.repositories.SettingsRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainScreenPresenter(val viewState: MainContract.View) : MainContract.Presenter {
    private val repositorySettings: MainContract.Repository = SettingsRepository(viewState)

    init {
        // The settings request starts on IO; checkNeedSyncFavorite shows an alert, so it runs on
        // the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            repositorySettings.getSettingsApp()
            withContext(Dispatchers.Main) {
                viewState.checkNeedSyncFavorite()
            }
        }
    }

    override fun checkHighlight() {
        GlobalScope.launch(Dispatchers.IO) {
            // Highlighting is on when any of the three filters is non-zero; for example, class 0,
            // subject 3 and publishing 0 gives true.
            UserInfo.needHighlightFilter =
                (UserInfo.filter_class != 0 || UserInfo.filter_subject != 0
                        || UserInfo.filter_publishing != 0)
            withContext(Dispatchers.Main) {
                viewState.highlightFilter(UserInfo.needHighlightFilter)
            }
        }
    }

    override fun sendFeedback(feedback: String) {
        // Feedback is sent as a negative rating, and the call's result is not used here.
        RestApi.sendNegativeRate(feedback)
    }
}

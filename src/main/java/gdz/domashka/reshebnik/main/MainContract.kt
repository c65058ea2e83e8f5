/*
 * Groups the main screen's three roles: a view the presenter updates, the presenter it calls, and
 * a settings repository.
 */
package gdz.domashka.reshebnik.main

interface MainContract {
    interface View {
        fun highlightFilter(highlight: Boolean)
        fun checkNeedSyncFavorite()
        fun recreateMainScreen()
    }

    interface Presenter {
        fun checkHighlight()
        fun sendFeedback(feedback: String)
    }

    interface Repository {
        fun getSettingsApp()
    }
}

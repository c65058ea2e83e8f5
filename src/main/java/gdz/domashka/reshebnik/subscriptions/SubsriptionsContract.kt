/*
 * Pairs the subscriptions view with its presenter: the presenter loads followed events or
 * unfollows by id, and the view gets each outcome.
 */
package gdz.domashka.reshebnik.subscriptions

import gdz.domashka.reshebnik.data.db.Event

interface SubsriptionsContract {
    interface View {
        fun setData(events: List<Event>)
        fun emptyContent()
        fun loadFailed()
        fun eventUnFollowSuccess(eventId: Int)
        fun eventUnFollowFailed(eventId: Int)
    }

    interface Presenter {
        fun loadFavoriteList()
        fun unFollow(id: Int)
    }
}

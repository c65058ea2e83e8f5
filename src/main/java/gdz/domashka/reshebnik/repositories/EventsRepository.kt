/*
 * A singleton that toggles favorite events and loads event lists, telling registered listeners
 * when each request ends. Key loads and the favorites load store the number of items returned in
 * requestItemsCount, under the request key or "FAVORITE", and store 0 on failure. The count is
 * written before listeners are notified, so they can read it. Toggling a favorite calls the
 * server; on success it rewrites the local favorites table and user parameters off the main
 * thread, then reports the outcome on the main thread.
 */
package gdz.domashka.reshebnik.repositories

import gdz.domashka.reshebnik.common.UserParamsUpdate
import gdz.domashka.reshebnik.common.api.RestApi
import gdz.domashka.reshebnik.data.db.DataBaseRoom
import gdz.domashka.reshebnik.data.db.Event
import gdz.domashka.reshebnik.data.db.model.user.FavoriteBase
import gdz.domashka.reshebnik.data.models.EventResponse
import gdz.domashka.reshebnik.data.models.EventsResponse

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import ru.gildor.coroutines.retrofit.Result
import ru.gildor.coroutines.retrofit.awaitResult

object EventsRepository {

    /**
     * Counts start at 0 for "keys" and "FAVORITE"; any other key gets its entry on its first load.
     */
    val requestItemsCount = mutableMapOf("keys" to 0, "FAVORITE" to 0)

    /**
     * Listeners stay registered until removed, and a listener added twice is notified twice.
     */
    private val requestListeners = mutableListOf<RequestCompleteListener>()

    fun addRequestCompleteListener(listener: RequestCompleteListener) {
        requestListeners.add(listener)
    }

    fun removeRequestCompleteListener(listener: RequestCompleteListener) {
        requestListeners.remove(listener)
    }

    fun changeLikeStatus(id: Int, liked: Boolean, callback: () -> Unit = {}, status: (Boolean) -> Unit) {
        RestApi.fav(if (liked) "add" else "delete", id)
            .map { answer ->
                val success = if (answer.containsKey("result")) answer["result"] as Boolean else false
                if (success) {
                    DataBaseRoom.getInstance().favoritesUserDao().run {
                        // The row is always deleted first, so liking an id that is already stored
                        // leaves a single row, and unliking removes it.
                        deleteFavUserID(id)
                        if (liked) {
                            insertFavUser(FavoriteBase(id))
                        }
                    }
                    UserParamsUpdate.update()
                }
                return@map success
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    if (result) {
                        // Request code 1 with the event id marks a favorite change; load
                        // notifications use the defaults 0 and -1.
                        requestListeners.forEach { it.onRequestComplete(1, id) }
                        callback.invoke()
                    }
                    // status always receives the outcome; callback runs only on success, and
                    // before status.
                    status(result)
                },
                { throwable ->
                    status(false)
                    throwable.printStackTrace()
                }
            )
    }

    suspend fun loadFromServerByKey(key: String, page: Int = 0): EventsResponse {
        return when (val eventsAnswer = RestApi.getEventsByKey(key, page).awaitResult()) {
            is Result.Ok -> {
                requestItemsCount[key] = eventsAnswer.value.size
                requestListeners.forEach { it.onRequestComplete() }
                eventsAnswer.value
            }
            is Result.Error -> {
                // Both failure branches reset the count to 0 and notify listeners before
                // rethrowing, so listeners hear about failures too.
                requestItemsCount[key] = 0
                requestListeners.forEach { it.onRequestComplete() }
                throw eventsAnswer.exception
            }
            is Result.Exception -> {
                requestItemsCount[key] = 0
                requestListeners.forEach { it.onRequestComplete() }
                throw eventsAnswer.exception
            }
        }
    }

    /**
     * The count and notification side effects run only when the returned Single is subscribed,
     * once per subscription.
     */
    fun loadFavoriteList(): Single<List<Event>> =
        RestApi.getFavorites()
            .doOnSuccess {
                requestItemsCount["FAVORITE"] = it.size
                requestListeners.forEach { it.onRequestComplete() }
            }
            .doOnError {
                requestItemsCount["FAVORITE"] = 0
                requestListeners.forEach { it.onRequestComplete() }
            }

    fun loadEventInfo(id: Int): Single<EventResponse> = RestApi.getEvent(id)
}

/*
 * Wraps the server's sign-in, registration and logout calls; only auth changes local state. On an
 * answer whose result is true it replaces the stored favourites, writes the user into UserInfo and
 * calls UserParamsUpdate.update. It then switches to the main thread and calls proceed(true) on
 * each listener registered at that moment. register and logout pass the server's answer through as
 * it comes.
 */
package gdz.domashka.reshebnik.common

import com.chibatching.kotpref.blockingBulk

import gdz.domashka.reshebnik.common.api.RestApi
import gdz.domashka.reshebnik.data.db.DataBaseRoom
import gdz.domashka.reshebnik.data.db.model.user.FavoriteBase
import gdz.domashka.reshebnik.data.models.AuthResponse

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Signs the user in and out through the server and tells the screens that wait for a sign-in.
 */
object AccountManager {

    private val signingListeners = mutableListOf<SigningListener>()

    fun addSigningListener(listener: SigningListener) {
        // The contains check keeps a listener from being told twice per sign-in.
        if (!signingListeners.contains(listener)) signingListeners.add(listener)
    }

    fun removeSigningListener(listener: SigningListener) {
        signingListeners.remove(listener)
    }

    /**
     * A successful answer stores the user and the favourites where the answer arrives, then the
     * listeners are told on the main thread.
     */
    fun auth(social_type: String, social_token: String = "", secret: String = "", email: String = "", password: String = ""): Single<AuthResponse> =
        RestApi.auth(social_type, social_token, secret, email, password)
            .doOnSuccess { response ->
                if (response.result == true) {
                    val user = response.user
                    // Deleting before inserting makes the table hold exactly the server's list; a
                    // null list leaves it empty.
                    DataBaseRoom.getInstance().favoritesUserDao().run {
                        deleteFavUser()
                        insertFavUser(user.favorites?.map { FavoriteBase(it) } ?: listOf())
                    }
                    // All four fields are written in one commit; a missing id or token becomes 0
                    // or an empty string.
                    UserInfo.blockingBulk {
                        registered = true
                        id = user.id ?: 0
                        token = user.token ?: ""
                        this.email = user.email ?: ""
                    }
                    UserParamsUpdate.update()
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { response ->
                if (response.result == true) signingListeners.toList().forEach { it.proceed(true) }
            }

    fun register(email: String, password: String): Single<Map<String, Any>> = RestApi.register(email, password)

    fun logout(): Single<Map<String, Any>> = RestApi.logout()
}

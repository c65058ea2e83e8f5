/*
 * Wraps the Retrofit API in a singleton that fills in the fields every request needs: the value of
 * AppStart.hex() as secret, fixed version numbers, platform and device data, and the token, id and
 * language from UserInfo. One OkHttp client with 15-second timeouts and one Moshi instance with
 * four custom adapters are shared by both Retrofit instances, each created lazily on first use.
 * Callers get back the same Call, Single or Completable as the interface. The exception is
 * sendNegativeRate, which subscribes on its own and returns nothing.
 */
package gdz.domashka.reshebnik.common.api

import android.os.Build
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi
import gdz.domashka.reshebnik.app.AppStart
import gdz.domashka.reshebnik.common.CategoryAdapterClass
import gdz.domashka.reshebnik.common.CategoryAdapterPublishing
import gdz.domashka.reshebnik.common.CategoryAdapterSubject
import gdz.domashka.reshebnik.common.FavAdapter
import gdz.domashka.reshebnik.common.Hex
import gdz.domashka.reshebnik.common.UserInfo
import gdz.domashka.reshebnik.common.getDeviceInfo
import gdz.domashka.reshebnik.common.getDeviceID
import gdz.domashka.reshebnik.data.models.AuthResponse
import gdz.domashka.reshebnik.data.models.EventResponse
import gdz.domashka.reshebnik.data.models.EventSettings
import gdz.domashka.reshebnik.data.models.EventsResponse
import gdz.domashka.reshebnik.data.models.SearchResponse
import gdz.domashka.reshebnik.data.db.Event
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

object RestApi {

    /**
     * A computed getter, so Hex.d runs on every read; api reads it only once, when its lazy
     * instance is built.
     */
    val base: String
        get() = Hex.d("aHR0cHM6Ly9kZXZzZXJnaWsucnUv\n")


    val test: String
        get() = Hex.d("aHR0cHM6Ly9saW1laGQudHApiY=\n")


    // Request bodies carry passwords and secrets, so only request lines are logged
    private val logging = HttpLoggingInterceptor().apply {
        setLevel(HttpLoggingInterceptor.Level.BASIC)
    }

    /**
     * Connect, read and write may each take up to 15 seconds before the call fails with a timeout;
     * both Retrofit instances share this one client and its connection pool.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .addInterceptor(logging)
        .build()

    /**
     * Moshi consults adapters in the order they were added, so the four custom adapters take
     * precedence over the reflective KotlinJsonAdapterFactory for the types they handle.
     */
    private  val moshi = Moshi.Builder()
        .add(CategoryAdapterClass())
        .add(CategoryAdapterSubject())
        .add(CategoryAdapterPublishing())
        .add(FavAdapter())
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * Builds the filter from the saved UserInfo choices, keeping only values above zero and
     * joining them with a pipe in the fixed order class, subject, publishing. For example, class
     * 7, subject 0, publishing 3 gives "class,7|publishing,3". All zeros give an empty string,
     * which is still sent as an empty filter field rather than omitted.
     */
    fun getEventsByKey(part: String, page: Int = 0): Call<EventsResponse> {

        var filterClass = UserInfo.filter_class
        var filterSubject = UserInfo.filter_subject
        var filterPublishing = UserInfo.filter_publishing
        var filter: String = ""
        if (filterClass > 0) {
            filter = when {
                filter.length > 0 -> "$filter|class,$filterClass"
                else -> "class,$filterClass"
            }
        }

        if (filterSubject > 0) {
            filter = when {
                filter.length > 0 -> "$filter|subject,$filterSubject"
                else -> "subject,$filterSubject"
            }
        }

        if (filterPublishing > 0) {
            filter = when {
                filter.length > 0 -> "$filter|publishing,$filterPublishing"
                else -> "publishing,$filterPublishing"
            }
        }
        // The returned Call has not started yet, so the caller must execute or enqueue it.
        return api.getEvents(secret = AppStart.hex(), version = 5, part = part, page = page, filter = filter)
    }
    private val api_test by lazy {
        Retrofit.Builder().baseUrl(test)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .client(client)
            .build()
            .create(API::class.java)
    }

    /**
     * Built on first access from the value of base at that moment; later reads of base do not
     * rebuild it.
     */
    private val api by lazy {
        Retrofit.Builder().baseUrl(base)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .client(client)
            .build()
            .create(API::class.java)
    }

    fun getEvent(id: Int): Single<EventResponse> {
        return api.getEvent(version = 5, id = id)
    }

    /**
     * Platform, OS release, app version string and device info are filled in here, while userId is
     * left to the interface default, so UserInfo.id is read when this method runs.
     */
    fun sendForm(type: String, name: String, email: String, message: String, eventId: Int = 0, tel: String = ""): Completable {
        return api.sendForm(
            secret = AppStart.hex(),
            type = type,
            name = name,
            email = email,
            message = message,
            platform = "android",
            osVersion = Build.VERSION.RELEASE,
            eventId = eventId,
            version = "1.1.0",
            deviceInfo = getDeviceInfo(),
            tel = tel
        )
    }

    /**
     * The version is fixed at 5, and the device ID from getDeviceID is sent with every settings
     * request.
     */
    fun getSettings(token: String?): Single<EventSettings> {
        return api.getSettings(
            secret = AppStart.hex(),
            dev_id = getDeviceID(),
            version = 5,
            token = token
        )
    }

    fun search(page: Int, query: String): Call<SearchResponse> {
        return api.search(secret = AppStart.hex(), page = page, query = query)
    }

    /**
     * Field maps take only strings, so the numeric version is converted before sending; dev_id
     * from getDeviceID goes along with the credentials.
     */
    fun register(email: String = "", password: String = ""): Single<Map<String, Any>> {
        return api.register(
            map = mapOf(
                "secret" to AppStart.hex(),
                "version" to 5.toString(),
                "email" to email,
                "password" to password,
                "dev_id" to getDeviceID()
            )
        )
    }

    /**
     * Every key is sent on each call, and fields the caller leaves out go as empty strings instead
     * of being omitted, because a field-map entry with a non-null value is always written.
     */
    fun auth(
        type: String = "",
        socialToken: String = "",
        socialSecret: String = "",
        email: String = "",
        password: String = ""
    ): Single<AuthResponse> {

        return api.auth(
            map = mapOf(
                "secret" to AppStart.hex(),
                "type" to type,
                "version" to 5.toString(),
                "social_token" to socialToken,
                "social_secret" to socialSecret,
                "email" to email,
                "password" to password
            )
        )
    }

    /**
     * Uses whatever UserInfo.token holds when this is called; nothing here clears the local
     * session.
     */
    fun logout(): Single<Map<String, Any>> {
        return api.logout(token = UserInfo.token)
    }

    /**
     * The action string is passed through unchecked, together with the current UserInfo.token.
     */
    fun fav(action: String, id: Int): Single<Map<String, Any>> {
        return api.fav(secret = AppStart.hex(), token = UserInfo.token, type = action, id = id)
    }

    fun getFavorites(): Single<List<Event>> {
        return api.favorites(secret = AppStart.hex(), token = UserInfo.token)
    }

    /**
     * The user's language literal becomes the first segment of the request URL.
     */
    fun resetPassword(email: String): Completable {
        return api.resetPassword(locale = UserInfo.language.literal, secret = AppStart.hex(), email = email)
    }

    /**
     * Fire-and-forget: the request is subscribed on the IO scheduler at once, success is ignored
     * and errors are only printed. The caller cannot learn the outcome, and the subscription is
     * not kept for disposal.
     */
    fun sendNegativeRate(message: String) {
        api.negativeRate(
            secret = AppStart.hex(),
            message = message,
            deviceInfo = getDeviceInfo(),
            platform = "android",
            version = "1.1.0",
            userId = UserInfo.id,
            locale = UserInfo.language.literal
        )
            .subscribeOn(Schedulers.io())
            .subscribe({}, { it.printStackTrace() })
    }
}

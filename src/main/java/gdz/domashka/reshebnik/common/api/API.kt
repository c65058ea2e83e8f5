/*
 * Declares the Retrofit contract for the backend: each method maps to one form-encoded POST, with
 * its annotated parameters sent as form fields and its return type deciding how the caller runs
 * it. Methods returning Call must be executed or enqueued by the caller. Single and Completable
 * results are adapted through RxJava and send nothing until subscribed. RestApi builds the
 * implementation and fills in the shared secret, version numbers and device data before calling
 * these methods.
 */
package gdz.domashka.reshebnik.common.api

import gdz.domashka.reshebnik.common.UserInfo
import gdz.domashka.reshebnik.data.db.Event
import gdz.domashka.reshebnik.data.models.AuthResponse
import gdz.domashka.reshebnik.data.models.EventResponse
import gdz.domashka.reshebnik.data.models.EventSettings
import gdz.domashka.reshebnik.data.models.EventsResponse
import gdz.domashka.reshebnik.data.models.SearchResponse
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

interface API {
    /**
     * Retrofit leaves out a form field whose value is null, so the default null filter sends no
     * filter field at all, while an empty string still sends the field with no value.
     */
    @POST("gdz/api/v1/playlist.php")
    @FormUrlEncoded
    fun getEvents(
        @Field("secret") secret: String,
        @Field("version") version: Int = 0,
        @Field("part") part: String = "",
        @Field("page") page: Int = 0,
        @Field("filter") filter: String? = null
    ): Call<EventsResponse>


    @POST("gdz/api/v1/event_details.php")
    @FormUrlEncoded
    fun getEvent(
        @Field("version") version: Int = 0,
        @Field("id") id: Int = 0
    ): Single<EventResponse>

    /**
     * The userId default reads UserInfo.id each time the method is called without it, not once
     * when the interface is loaded; eventId and tel fall back to 0 and an empty string.
     */
    @POST("events/api/v2/form.php")
    @FormUrlEncoded
    fun sendForm(
        @Field("secret") secret: String,
        @Field("types") type: String,
        @Field("names") name: String,
        @Field("email") email: String,
        @Field("message") message: String,
        @Field("platform") platform: String,
        @Field("osVersion") osVersion: String,
        @Field("eventId") eventId: Int = 0,
        @Field("version") version: String,
        @Field("deviceInformation") deviceInfo: String,
        @Field("userId") userId: Int = UserInfo.id,
        @Field("tel") tel: String = ""
    ): Completable

    /**
     * A null token drops the token field from the request instead of sending an empty value.
     */
    @POST("gdz/api/v1/settings.php")
    @FormUrlEncoded
    fun getSettings(
        @Field("secret") secret: String,
        @Field("version") version: Int = 0,
        @Field("dev_id") dev_id: String,
        @Field("token") token: String?
    ): Single<EventSettings>

    @POST("gdz/api/v1/search.php")
    @FormUrlEncoded
    fun search(
        @Field("secret") secret: String,
        @Field("page") page: Int,
        @Field("query") query: String
    ): Call<SearchResponse>

    /**
     * The whole body comes from the map, so its keys must match the field names the server reads;
     * in the untyped Map result, Moshi decodes JSON numbers as Double.
     */
    @POST("gdz/api/v1/register.php")
    @FormUrlEncoded
    fun register(@FieldMap map: Map<String, String>): Single<Map<String, Any>>

    /**
     * Unlike the other endpoints, the first path segment comes from the locale argument, which
     * Retrofit URL-encodes before inserting it into the URL.
     */
    @POST("{locale}/api/v1/password_recovery/checkEmail")
    @FormUrlEncoded
    fun resetPassword(
        @Path("locale") locale: String,
        @Field("secret") secret: String,
        @Field("email") email: String
    ): Completable

    /**
     * Here userId has no default, unlike sendForm, so every caller must pass it explicitly.
     */
    @POST("events/api/v2/negativeRate.php")
    @FormUrlEncoded
    fun negativeRate(
        @Field("secret") secret: String,
        @Field("message") message: String,
        @Field("platform") platform: String,
        @Field("version") version: String,
        @Field("deviceInformation") deviceInfo: String,
        @Field("userId") userId: Int,
        @Field("locale") locale: String
    ): Completable

    @POST("gdz/api/v1/auth.php")
    @FormUrlEncoded
    fun auth(@FieldMap map: Map<String, String>): Single<AuthResponse>

    /**
     * Only the token is sent; this request carries no secret field.
     */
    @POST("gdz/api/v1/logout.php")
    @FormUrlEncoded
    fun logout(@Field("token") token: String): Single<Map<String, Any>>

    /**
     * The Kotlin parameter type is sent under the form name action.
     */
    @POST("gdz/api/v1/fav.php")
    @FormUrlEncoded
    fun fav(
        @Field("secret") secret: String,
        @Field("token") token: String,
        @Field("action") type: String,
        @Field("id") id: Int
    ): Single<Map<String, Any>>

    /**
     * The response body is decoded straight into a list of the database Event type rather than
     * into a response wrapper.
     */
    @POST("gdz/api/v1/favorites.php")
    @FormUrlEncoded
    fun favorites(
        @Field("secret") secret: String,
        @Field("token") token: String
    ): Single<List<Event>>
}

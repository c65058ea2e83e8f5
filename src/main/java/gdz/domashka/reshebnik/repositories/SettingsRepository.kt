/*
 * Downloads the app settings with the stored token and mirrors them into the local Room database
 * and the UserInfo store. The whole rewrite runs inside an RxJava map on the io scheduler, so
 * every DAO call and UserInfo change happens off the main thread. Only if the map finishes without
 * error is the main screen recreated on the main thread. Any thrown error is just printed, and the
 * screen stays as it is.
 */
package gdz.domashka.reshebnik.repositories

import gdz.domashka.reshebnik.common.UserInfo
import gdz.domashka.reshebnik.common.UserParamsUpdate
import gdz.domashka.reshebnik.common.api.RestApi
import gdz.domashka.reshebnik.data.db.DataBaseRoom
import gdz.domashka.reshebnik.data.db.model.settings.BenefitBase
import gdz.domashka.reshebnik.data.db.model.settings.ClassBase
import gdz.domashka.reshebnik.data.db.model.settings.PublishingBase
import gdz.domashka.reshebnik.data.db.model.settings.SeriesBase
import gdz.domashka.reshebnik.data.db.model.settings.SubjectBase
import gdz.domashka.reshebnik.data.db.model.user.FavoriteBase
import gdz.domashka.reshebnik.main.MainContract
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Reports back only through viewState, which gets a recreate call after a successful refresh.
 */
class SettingsRepository(val viewState: MainContract.View) : MainContract.Repository {

    val database = DataBaseRoom.getInstance()

    /**
     * The token is read once, when the request is built. The new values reach UserInfo only at the
     * end of the map.
     */
    override fun getSettingsApp() {
        //Запрос
        RestApi.getSettings(UserInfo.token)
            .map {
                // These defaults are what UserInfo receives when the response has no successful
                // auth, so an unregistered reply also resets the stored id, token and email.
                var isRegistered = false
                var id = 0
                var token = ""
                var email = ""

                // Favorites are cleared even when the user is not registered
                database.favoritesUserDao().deleteFavUser()
                // This is true only when auth is present and its result is true. A missing auth
                // counts as not registered, while a null result throws and skips the rest of the
                // map.
                if (it.auth?.let { auth -> auth.result!! } ?: false) {
                    isRegistered = true
                    id = it.auth?.user?.id!!
                    token = it.auth?.user?.token!!
                    email = it.auth?.user?.email!!
                    // A null favorites list inserts an empty list, so the table stays empty after
                    // the delete above.
                    database.favoritesUserDao().insertFavUser(
                        it.auth?.user?.favorites?.map { favId ->
                            FavoriteBase(
                                id = favId
                            )
                        } ?: listOf()
                    )
                }
                // Each category table is cleared and then refilled from the response, and a null
                // list leaves it empty. A null id or name throws, and the tables rewritten before
                // it stay replaced.
                val categories = it.categories
                database.classDao().deleteClass()
                database.classDao().insertClass(
                    categories.class_school?.map { classItem ->
                        ClassBase(
                            id = classItem.id!!,
                            name = classItem.name!!
                        )
                    } ?: listOf()
                )
                database.benefitDao().deleteBenefits()
                database.benefitDao().insertBenefits(
                    categories.benefit?.map { benefitItem ->
                        BenefitBase(
                            id = benefitItem.id!!,
                            name = benefitItem.name!!
                        )
                    } ?: listOf()
                )
                database.publishingDao().deletePublishings()
                database.publishingDao().insertPublishings(
                    categories.publishing?.map { publishingItem ->
                        PublishingBase(
                            id = publishingItem.id!!,
                            name = publishingItem.name!!
                        )
                    } ?: listOf()
                )
                database.seriesDao().deleteSeries()
                database.seriesDao().insertSeries(
                    categories.series?.map { seriesItem ->
                        SeriesBase(
                            id = seriesItem.id!!,
                            name = seriesItem.name!!
                        )
                    } ?: listOf()
                )
                database.subjectsDao().deleteSubjects()
                database.subjectsDao().insertSubjects(
                    categories.subject?.map { subjectItem ->
                        SubjectBase(
                            id = subjectItem.id!!,
                            name = subjectItem.name!!
                        )
                    } ?: listOf()
                )
                UserParamsUpdate.update()
                // The four fields change in one bulk edit, committed only after every assignment
                // succeeds. On an exception the edit is cancelled and the exception rethrown, so
                // the subscriber's error handler runs instead of recreateMainScreen.
                UserInfo.beginBulkEdit()
                try {
                    UserInfo.registered = isRegistered
                    UserInfo.id = id
                    UserInfo.token = token
                    UserInfo.email = email
                } catch (e: Exception) {
                    UserInfo.cancelBulkEdit()
                    throw e
                }
                UserInfo.commitBulkEdit()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ viewState.recreateMainScreen() }) { it.printStackTrace() }
    }
}

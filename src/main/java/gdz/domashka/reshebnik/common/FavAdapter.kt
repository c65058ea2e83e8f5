package gdz.domashka.reshebnik.common

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

import gdz.domashka.reshebnik.data.db.DataBaseRoom
import gdz.domashka.reshebnik.data.models.ParamsModel

/**
 * The server sends a book's id as a number; the model also carries whether that id is among the
 * stored favourites.
 */
class FavAdapter {
    @FromJson
    @FavParams
    fun fromJson(id: Int): ParamsModel =
        ParamsModel(id, DataBaseRoom.getInstance().favoritesUserDao().getFavTypesAll().contains(id))

    @ToJson
    fun toJson(@FavParams params: ParamsModel): Int = params.id
}

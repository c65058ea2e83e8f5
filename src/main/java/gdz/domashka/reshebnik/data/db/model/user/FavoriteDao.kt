/*
 * Room DAO that reads all favorite ids, deletes all rows or one row by id, and inserts one
 * FavoriteBase or a list of them.
 */
package gdz.domashka.reshebnik.data.db.model.user

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface FavoriteDao {

    @Transaction
    @Query("SELECT id FROM favorites")
    fun getFavTypesAll(): List<Int>

    @Query("DELETE FROM favorites")
    fun deleteFavUser()

    /**
     * If no row has this id, the delete removes nothing and does not fail.
     */
    @Query("DELETE FROM favorites WHERE id=:id")
    fun deleteFavUserID(id: Int)

    /**
     * With REPLACE, inserting an id that already exists overwrites that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFavUser(favorites: List<FavoriteBase>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFavUser(favorite: FavoriteBase)

}

/*
 * Room entity for a favorites table, keyed only by an integer id that defaults to 0.
 */
package gdz.domashka.reshebnik.data.db.model.user

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "fav_user")
data class FavoriteBase(
    @PrimaryKey
    var id: Int = 0
)

/*
 * Row of classschool; the default id of 0 lets Room generate the key on insert.
 */
package gdz.domashka.reshebnik.data.db.model.settings

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "classschool")
data class ClassBase(@PrimaryKey(autoGenerate = true) val id : Int = 0,
                     @ColumnInfo(name = "name") val name : String)

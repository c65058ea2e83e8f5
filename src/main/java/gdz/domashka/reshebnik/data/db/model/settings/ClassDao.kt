/*
 * Blocking reads and writes on classschool, plus two Flowables, one of whole rows and one of names
 * only, which Room re-emits after each change.
 */
package gdz.domashka.reshebnik.data.db.model.settings

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Flowable

@Dao
interface ClassDao {
    @Query("SELECT * FROM classschool")
    fun getAllClass(): List<ClassBase>

    /**
     * If a row has an id that already exists, the new row replaces it.
     */
    @Insert(
        onConflict = OnConflictStrategy.REPLACE,
    )
    fun insertClass(listCategories: List<ClassBase>)

    @Query("DELETE FROM classschool")
    fun deleteClass()

    @Query("SELECT * FROM classschool")
    fun getAllFlowableClass() : Flowable<List<ClassBase>>

    @Query("SELECT name FROM classschool")
    fun getAllFlowableName() : Flowable<List<String>>
}

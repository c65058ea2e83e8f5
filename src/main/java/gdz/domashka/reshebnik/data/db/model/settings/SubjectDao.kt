/*
 * Blocking reads and writes on subjects, plus a Flowable of names that Room re-emits after each
 * change.
 */
package gdz.domashka.reshebnik.data.db.model.settings

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Flowable

@Dao
interface SubjectDao {
    @Query("SELECT * FROM subjects")
    fun getAllSubjects(): List<SubjectBase>

    /**
     * If a row has an existing id, the new row replaces it.
     */
    @Insert(
        onConflict = OnConflictStrategy.REPLACE,
    )
    fun insertSubjects(listCategories: List<SubjectBase>)

    @Query("DELETE FROM subjects")
    fun deleteSubjects()

    @Query("SELECT name FROM subjects")
    fun getAllFlowableSubjects(): Flowable<List<String>>
}

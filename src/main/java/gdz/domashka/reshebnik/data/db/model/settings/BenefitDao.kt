/*
 * Blocking reads and writes on benefits_base, plus a Flowable of names that Room re-emits after
 * each change to the table.
 */
package gdz.domashka.reshebnik.data.db.model.settings

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Flowable

@Dao
interface BenefitDao {
    @Query("SELECT * FROM benefits_base")
    fun getAllBenefits(): List<BenefitBase>

    /**
     * If a row has an existing id, the new row replaces it.
     */
    @Insert(
        onConflict = OnConflictStrategy.REPLACE,
    )
    fun insertBenefits(listCategories: List<BenefitBase>)

    @Query("DELETE FROM benefits_base")
    fun deleteBenefits()

    @Query("SELECT name FROM benefits_base")
    fun getAllFlowableBenefits(): Flowable<List<String>>
}

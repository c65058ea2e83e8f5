/*
 * Blocking reads and writes on seriesy, plus a Flowable of whole rows that Room re-emits after
 * each change.
 */
package gdz.domashka.reshebnik.data.db.model.settings

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Flowable

@Dao
interface SeriesDao {
    @Query("SELECT * FROM seriesy")
    fun getAllSeries(): List<SeriesBase>

    /**
     * If a row has an existing id, the new row replaces it.
     */
    @Insert(
        onConflict = OnConflictStrategy.REPLACE,
    )
    fun insertSeries(listCategories: List<SeriesBase>)

    @Query("DELETE FROM seriesy")
    fun deleteSeries()

    @Query("SELECT * FROM seriesy")
    fun getAllFlowableSeries(): Flowable<List<SeriesBase>>
}

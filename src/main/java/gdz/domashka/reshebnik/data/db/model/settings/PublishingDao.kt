/*
 * Blocking reads and writes on publishings, plus a Flowable of names that Room re-emits after each
 * change to the table.
 */
package gdz.domashka.reshebnik.data.db.model.settings

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Flowable

@Dao
interface PublishingDao {
    @Query("SELECT * FROM publishings")
    fun getAllPublishings(): List<PublishingBase>

    /**
     * If a row has an existing id, the new row replaces it.
     */
    @Insert(
        onConflict = OnConflictStrategy.REPLACE,
    )
    fun insertPublishings(listCategories: List<PublishingBase>)

    @Query("DELETE FROM publishings")
    fun deletePublishings()

    @Query("SELECT name FROM publishings")
    fun getAllFlowablePublishings(): Flowable<List<String>>
}

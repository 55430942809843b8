/*
 * Room access to the ACTIVITIES_CACHE table. Reads return the newest rows first, capped by a
 * limit, and inserts overwrite rows with a conflicting key.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.midero.homeschool.database.entity.ActivitiesCache

@Dao
interface ActivitiesCacheDao {
    /**
     * The newest limit rows by time.
     */
    @Query("SELECT * FROM ACTIVITIES_CACHE ORDER BY time DESC LIMIT :limit")
    fun queryAllEx(limit: Int): List<ActivitiesCache>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(list: List<ActivitiesCache>)

    /**
     * Single-row form of the list insert above, with the same replace-on-conflict rule.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(cache: ActivitiesCache)
}

/*
 * Room DAO over VIDEO_PLAY_HISTORY: queryByKey matches its argument against the productId column
 * and returns null when no row matches, and insert replaces a conflicting row.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.midero.homeschool.database.entity.VideoPlayHistory

@Dao
interface VideoPlayHistoryDao {
    @Query("SELECT * FROM VIDEO_PLAY_HISTORY WHERE productId = :key")
    fun queryByKey(key: String): VideoPlayHistory?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(data: VideoPlayHistory)
}

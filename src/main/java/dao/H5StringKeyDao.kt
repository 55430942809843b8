/*
 * Room lookup and upsert of H5_STRING_KEY_DATA rows by their key column.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.midero.homeschool.database.entity.H5StringKeyData

@Dao
interface H5StringKeyDao {
    /**
     * Backticks quote the column named key; no match gives null.
     */
    @Query("SELECT * FROM H5_STRING_KEY_DATA WHERE `key` = :key")
    fun findByKey(key: String): H5StringKeyData?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(data: H5StringKeyData)
}

/*
 * Reads and replaces INTEGER_KEY_DATA rows by key; an insert with an existing key overwrites that
 * row.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.midero.homeschool.database.entity.IntegerKeyData

@Dao
interface IntegerKeyDao {
    /**
     * Returns null when no row has that key.
     */
    @Query("SELECT * FROM INTEGER_KEY_DATA WHERE `key` = :key")
    fun query(key: String): IntegerKeyData?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(data: IntegerKeyData)
}

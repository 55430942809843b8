/*
 * Room DAO over STRING_KEY_DATA: query returns the row whose key matches, or null when none does,
 * and insert replaces any row it conflicts with.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.midero.homeschool.database.entity.StringKeyData

@Dao
interface StringKeyDataDao {
    @Query("SELECT * FROM STRING_KEY_DATA WHERE `key` = :key")
    fun query(key: String): StringKeyData?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(data: StringKeyData)
}

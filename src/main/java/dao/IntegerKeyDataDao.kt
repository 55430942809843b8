package dao

import androidx.room.Dao

/**
 * AppDb declares this DAO; nothing calls it, so it holds no queries.
 */
@Dao
interface IntegerKeyDataDao

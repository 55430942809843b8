package com.midero.homeschool.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * key is the primary key, so the table holds one row per key.
 */
@Entity(tableName = "key_h5_string_data")
class H5StringKeyData {
    @PrimaryKey
    var key: String=""
    var value: String?=""

    companion object
}

/*
 * Room entity that stores one nullable string, in the data column, for each unique string key.
 */
package com.midero.homeschool.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "H5_STRING_KEY_DATA")
class H5StringKeyData {
    @PrimaryKey
    var key: String=""
    @ColumnInfo(name = "data")
    var value: String?=""

    companion object
}

/*
 * Room entity that maps each unique string key to a nullable string in the data column.
 */
package com.midero.homeschool.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "STRING_KEY_DATA")
class StringKeyData {
    @PrimaryKey
    var key: String=""
    @ColumnInfo(name = "data")
    var value: String?=""

    companion object
}

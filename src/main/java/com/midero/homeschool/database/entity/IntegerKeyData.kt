/*
 * Room entity that maps each unique string key to an integer data column, which defaults to -1
 * until set.
 */
package com.midero.homeschool.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "INTEGER_KEY_DATA")
class IntegerKeyData {
    @PrimaryKey
    var key: String=""
    @ColumnInfo(name = "data")
    var value: Int=-1
    companion object
}

package com.midero.homeschool.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "key_int_data")
class IntegerKeyData {
    @PrimaryKey
    var key: String=""
    /**
     * key is unique per row, and value is -1 until it is set.
     */
    var value: Int=-1
    companion object
}

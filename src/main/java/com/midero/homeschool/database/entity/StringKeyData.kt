package com.midero.homeschool.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "key_string_data")
class StringKeyData {
    /**
     * key is the primary key. value may be null and starts empty.
     */
    @PrimaryKey
    var key: String=""
    var value: String?=""

    companion object
}

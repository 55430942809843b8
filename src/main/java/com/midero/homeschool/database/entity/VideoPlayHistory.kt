/*
 * Room entity whose key is stored in the productId primary-key column, so each product has at most
 * one row, with a non-null string in data.
 */
package com.midero.homeschool.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "VIDEO_PLAY_HISTORY")
class VideoPlayHistory {
    @PrimaryKey
    @ColumnInfo(name = "productId")
    var key: String=""
    @ColumnInfo(name = "data")
    var value: String=""

    companion object
}

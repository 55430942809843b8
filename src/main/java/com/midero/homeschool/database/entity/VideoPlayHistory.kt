package com.midero.homeschool.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "video_play_history")
class VideoPlayHistory {
    /**
     * key is unique per row, and value is non-null, starting empty.
     */
    @PrimaryKey
    var key: String=""
    var value: String=""

    companion object
}

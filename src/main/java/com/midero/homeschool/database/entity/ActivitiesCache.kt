/*
 * Room entity for one row of ACTIVITIES_CACHE, keyed by oid, with its time, a read flag and the
 * stored data text.
 */
package com.midero.homeschool.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "ACTIVITIES_CACHE")
class ActivitiesCache {
    @PrimaryKey
    @ColumnInfo(name = "oid")
    var id: String = ""

    @ColumnInfo(name = "time")
    var createAt: Long = 0

    @ColumnInfo(name = "has_read")
    var hasRead: Boolean = false

    @ColumnInfo(name = "data")
    var content: String? = null
}

/*
 * Declares the app's Room database with six entity tables at schema version 2, without exporting
 * the schema, and exposes abstract accessors that Room implements to return each DAO.
 */
package com.midero.homeschool.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.midero.homeschool.database.entity.ActivitiesCache
import com.midero.homeschool.database.entity.H5StringKeyData
import com.midero.homeschool.database.entity.IntegerKeyData
import com.midero.homeschool.database.entity.StringKeyData
import com.midero.homeschool.database.entity.VideoPlayHistory
import com.midero.homeschool.database.entity.WordCardData
import dao.ActivitiesCacheDao
import dao.H5StringKeyDao
import dao.IntegerKeyDataDao
import dao.IntegerKeyDao
import dao.StringKeyDataDao
import dao.VideoPlayHistoryDao

/**
 * Room database exposing the DAOs below. It is built through AppDbHelper.
 */
@Database(
    entities = [StringKeyData::class, IntegerKeyData::class, ActivitiesCache::class, VideoPlayHistory::class,
        H5StringKeyData::class, WordCardData::class],
    version = 2, exportSchema = false
)
/**
 * Version 2 must match the end version of WordCardMigration in AppDbHelper, or Room has no path to
 * upgrade a version 1 database when it opens.
 */
abstract class AppDb : RoomDatabase() {
    abstract fun activitiesCacheDao(): ActivitiesCacheDao

    abstract fun integerKeyDao(): IntegerKeyDao

    abstract fun integerKeyDataDao(): IntegerKeyDataDao

    abstract fun videoPlayHistoryDao(): VideoPlayHistoryDao

    abstract fun stringKeyDao(): StringKeyDataDao

    abstract fun h5StringKeyDao(): H5StringKeyDao

}

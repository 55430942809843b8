package com.midero.homeschool.database

import androidx.room.RoomDatabase
import dao.ActivitiesCacheDao
import dao.IntegerKeyDataDao
import dao.IntegerKeyDao
import dao.VideoPlayHistoryDao

/**
 * Room database exposing four DAOs. It is built through AppDbHelper.
 */
abstract class AppDb : RoomDatabase() {
    abstract fun activitiesCacheDao(): ActivitiesCacheDao

    abstract fun integerKeyDao(): IntegerKeyDao

    abstract fun integerKeyDataDao(): IntegerKeyDataDao

    abstract fun videoPlayHistoryDao(): VideoPlayHistoryDao

}

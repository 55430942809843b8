/*
 * Keeps one process-wide helper that opens the Room database file "AppDb" the first time appDb is
 * read. It registers a 1-to-2 migration that adds the WORD_CARD_DATA table, and it holds only the
 * application context.
 */
package com.midero.homeschool.database

import android.content.Context
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class AppDbHelper private constructor(context: Context) {
    private val migration: Migration = WordCardMigration()
    /**
     * SYNCHRONIZED lazy builds the database once even when several threads read appDb at the same
     * time; later reads get the same instance.
     */
    private val appDataBaseLazy: Lazy<AppDb> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Room.databaseBuilder(context, AppDb::class.java, "AppDb")
            .addMigrations(migration)
            .build()
    }

    val appDb: AppDb
        get() = appDataBaseLazy.value

    val migrationInstance: Migration
        get() = migration

    class WordCardMigration : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // IF NOT EXISTS keeps this step harmless when the table already exists. The columns
            // and primary key must match the WordCardData entity, since Room checks the schema
            // after migrating.
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS `WORD_CARD_DATA` (" +
                        "`playLoadCode` TEXT NOT NULL, " +
                        "`audioPackId` TEXT NOT NULL, " +
                        "`timestamp` INTEGER NOT NULL, " +
                        "`data` TEXT NOT NULL, " +
                        "PRIMARY KEY(`playLoadCode`))"
            )
        }
    }

    companion object {
        @Volatile
        private var instance: AppDbHelper? = null

        fun getInstance(context: Context): AppDbHelper {
            // The volatile field plus a second check inside the lock ensure that only one helper
            // is constructed, even under concurrent calls.
            if (instance == null) {
                synchronized(AppDbHelper::class.java) {
                    if (instance == null) {
                        instance = AppDbHelper(context.applicationContext)
                    }
                }
            }
            return instance!!
        }
    }
}

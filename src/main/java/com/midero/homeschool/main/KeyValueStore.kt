/*
 * Stores and loads int and string values by key through two DAOs of the app database obtained from
 * AppDbHelper. Every method is @Synchronized on this object, so loads and saves from different
 * threads run one at a time.
 */
package com.midero.homeschool.main

import android.content.Context
import com.midero.homeschool.database.AppDbHelper
import com.midero.homeschool.database.entity.IntegerKeyData
import com.midero.homeschool.database.entity.StringKeyData

object KeyValueStore {

    /**
     * Returns defaultValue when the DAO finds no row for key.
     */
    @Synchronized
    fun loadInt(
        ctx: Context,
        key: String,
        defaultValue: Int
    ): Int {
        return AppDbHelper.getInstance(ctx)
            .appDb.integerKeyDao()
            .query(key)?.value ?: defaultValue
    }

    /**
     * The same lookup for strings; when no default is given, a missing key yields an empty string.
     */
    @Synchronized
    fun loadString(
        ctx: Context,
        key: String,
        defaultValue: String = ""
    ): String {
        return AppDbHelper.getInstance(ctx).appDb.stringKeyDao()
            .query(key)?.value ?: defaultValue
    }

    /**
     * Builds an IntegerKeyData from key and value and inserts it; returns true once insert returns
     * without throwing.
     */
    @Synchronized
    fun saveInt(
        ctx: Context,
        key: String,
        value: Int
    ): Boolean {
        val dao = AppDbHelper.getInstance(ctx).appDb.integerKeyDao()
        dao.insert(IntegerKeyData().apply {
            this.key = key
            this.value = value
        })
        return true
    }

    /**
     * Works like saveInt, storing data as the StringKeyData value.
     */
    @Synchronized
    fun saveString(
        ctx: Context,
        key: String,
        data: String
    ): Boolean {
        val dao = AppDbHelper.getInstance(ctx).appDb.stringKeyDao()
        dao.insert(StringKeyData().apply {
            this.key = key
            this.value = data
        })
        return true
    }
}

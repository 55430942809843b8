package com.midero.homeschool.util

import android.util.Log

/**
 * Debug log lines; nothing reads them back.
 */
object EmptyHolder {
    private const val TAG = "EmptyHolder"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun log(msg: () -> String) {
        Log.d(TAG, msg())
    }
}

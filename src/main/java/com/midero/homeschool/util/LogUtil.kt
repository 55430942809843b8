/*
 * Writes debug messages to Logcat under the LogUtil tag.
 */
package com.midero.homeschool.util

import android.util.Log

object LogUtil {
    private const val TAG = "LogUtil"

    fun debug(msg: String) {
        Log.d(TAG, msg)
    }
}

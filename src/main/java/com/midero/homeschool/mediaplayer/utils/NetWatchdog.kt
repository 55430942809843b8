/*
 * Reports whether the device's active network is connected, using the deprecated network-info
 * calls.
 */
package com.midero.homeschool.mediaplayer.utils

import android.content.Context
import android.net.ConnectivityManager

object NetWatchdog {
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        // If the connectivity service is missing, the answer is false.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                ?: return false
        @Suppress("DEPRECATION")
        val info = cm.activeNetworkInfo
        @Suppress("DEPRECATION")
        return info != null && info.isConnected
    }
}

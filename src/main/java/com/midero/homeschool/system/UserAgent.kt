/*
 * Builds and caches a slash-separated user-agent string from device details and records the
 * distribution channel. getUserAgent is synchronized and fills the cache on the first call that
 * has a non-null context. Before that, a null context gets the placeholder "none". init records
 * the channel and primes the cache, printing any exception instead of throwing it.
 */
package com.midero.homeschool.system

import android.content.Context
import android.text.TextUtils
import com.midero.homeschool.util.DeviceInfo

object UserAgent {
    private var userAgent = "none"
    var channel = ""
        private set

    @Synchronized
    fun getUserAgent(context: Context?): String {
        if (context == null) {
            return userAgent
        }
        // The string is rebuilt only while the cache is empty or still holds the placeholder, so
        // later calls reuse the first result.
        if (TextUtils.isEmpty(userAgent) || "none" == userAgent) {
            val sb = StringBuilder()
            sb.append("android")
            sb.append("/").append(DeviceInfo.getSystemName())
            // Slashes are removed from model and brand so they add no separators; for example,
            // "A/B" becomes "AB".
            sb.append("/").append(DeviceInfo.getModel().replace("/", ""))
            sb.append("/").append(DeviceInfo.getChannel(context))
            sb.append("/").append("unknown")
            sb.append("/").append(DeviceInfo.getBrand().replace("/", ""))
            sb.append("/").append(DeviceInfo.getSystemVersion())
            sb.append("/").append("unknown")
            userAgent = sb.toString()
        }
        return userAgent
    }

    fun init(ctx: Context) {
        try {
            val dm = ctx.resources.displayMetrics
            val density = dm.density
            val shortSide = Math.min(dm.widthPixels, dm.heightPixels)
            val longSide = Math.max(dm.widthPixels, dm.heightPixels)
            channel = DeviceInfo.getChannel(ctx)
            getUserAgent(ctx)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}

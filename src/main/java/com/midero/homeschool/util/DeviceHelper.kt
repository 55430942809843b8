package com.midero.homeschool.util

import android.content.Context

object DeviceHelper {
    /** A tablet: the smaller screen side is at least 600dp. */
    fun isPad(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600
}

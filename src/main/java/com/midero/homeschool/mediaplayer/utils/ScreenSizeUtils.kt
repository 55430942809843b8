/*
 * Gives the screen's width and height in pixels, read from the context's display metrics.
 */
package com.midero.homeschool.mediaplayer.utils

import android.content.Context

object ScreenSizeUtils {
    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}

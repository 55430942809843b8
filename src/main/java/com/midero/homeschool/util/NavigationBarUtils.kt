package com.midero.homeschool.util

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.view.View

object NavigationBarUtils {
    /**
     * True when the window lays out under a hidden navigation bar, so content must keep clear of
     * where the bar shows when swiped in.
     */
    fun isNavigationBarHidden(context: Context): Boolean {
        val activity = context as? Activity ?: return false
        @Suppress("DEPRECATION")
        val flags = activity.window.decorView.systemUiVisibility
        return flags and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != 0
    }

    fun getNavigationBarHeight(resources: Resources): Int {
        val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
}

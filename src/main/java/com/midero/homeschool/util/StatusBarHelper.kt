/*
 * Sets the status bar colour or transparency by API level. Below 21 nothing changes. Levels 21–22
 * get a fixed semi-transparent or translucent bar, since icon colour cannot be changed there.
 * Level 23 and later get the requested colour or full transparency with dark status icons, and
 * Android 9 and later also let content extend into the display cutout.
 */
package com.midero.homeschool.util

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

object StatusBarHelper {

    /** 是否支持Lollipop(21)或者以上 */
    val isLollipopOrLater: Boolean get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    /** 是否支持Marshmallow(23)或者以上 */
    val isMarshmallowOrLater: Boolean get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /** 设置状态栏的背景色 */
    fun setStatusBarColor(activity: Activity, color: Int) {
        if (isLollipopOrLater) {
            val window = activity.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            //窗口状态栏设置颜色
            if (isMarshmallowOrLater) {
                window.statusBarColor = color
            } else {
                // 6.0之前无法修改状态栏的字体颜色，这里使用半透明的状态栏背景
                window.statusBarColor = Color.parseColor("#3c000000")
            }
        }
        if (isMarshmallowOrLater) {
            // The assignment replaces all other system UI visibility flags with just the dark-icon
            // flag.
            activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }



    /** 设置透明状态栏 */
    fun setTransparentStatusBar(window: Window) {
        // 5.0前不用设置
        if (isLollipopOrLater) {
            if (isMarshmallowOrLater) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                // Lets content draw under the status bar with a stable layout while keeping dark
                // icons; the translucent flag was cleared first because it would override the
                // colour set below.
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
            } else {
                // 5.0以上，6.0以下使半透明
                @Suppress("DEPRECATION")
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
        }
        // 刘海屏全屏显示FLAG
        if (Build.VERSION.SDK_INT >= 28) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            // The attributes are assigned back because changing the returned object alone does not
            // update the window.
            window.attributes = lp
        }
    }

}

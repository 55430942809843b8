/*
 * Extension functions that let an Activity drop its title bar and go fullscreen, or hand status
 * bar colour and transparency to StatusBarHelper.
 */
package com.midero.homeschool.util

import android.app.Activity
import android.view.Window
import android.view.WindowManager

/**
 * 设置Activity全屏
 */
fun Activity.setFullScreen() {
    // Must run before setContentView, otherwise requesting the window feature throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
}

/**
 * 设置系统状态栏颜色
 */
fun Activity.setStatusBarColor(color: Int) {
    StatusBarHelper.setStatusBarColor(this, color)
}

/**
 * 设置系统状态栏透明
 */
fun Activity.setStatusBarTransparent() {
    StatusBarHelper.setTransparentStatusBar(window)
}

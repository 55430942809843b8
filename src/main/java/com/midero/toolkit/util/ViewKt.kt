package com.midero.toolkit.util

import android.view.View

/**
 * Clicks within interval ms of the last one let through are dropped.
 */
fun View.setThrottledClickListener(interval: Long = 1000, listener: (View) -> Unit) {
    ViewClickHelper.throttleClickWithInterval(this, interval, listener)
}

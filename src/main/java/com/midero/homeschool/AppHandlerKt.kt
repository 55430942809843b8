/*
 * Posts a runnable, optionally delayed, on the handler held by App.
 */
package com.midero.homeschool

import android.content.Context

fun Context.postDelayed2(r: Runnable, delayMillis: Long = 0) {
    (applicationContext as App).handler.postDelayed(r, delayMillis)
}

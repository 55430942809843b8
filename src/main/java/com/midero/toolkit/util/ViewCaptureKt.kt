package com.midero.toolkit.util

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

/**
 * Draws the view as it is now into a new bitmap of its size, on the activity's UI thread, and
 * hands the bitmap to callback.
 */
fun View.captureBitmap(activity: Activity, callback: (Bitmap) -> Unit) {
    activity.runOnUiThread {
        val bitmap = Bitmap.createBitmap(maxOf(1, width), maxOf(1, height), Bitmap.Config.ARGB_8888)
        draw(Canvas(bitmap))
        callback(bitmap)
    }
}

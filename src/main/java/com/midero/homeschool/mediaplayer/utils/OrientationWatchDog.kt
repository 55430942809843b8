package com.midero.homeschool.mediaplayer.utils

import android.content.Context
import android.view.OrientationEventListener

/**
 * Watches the device's tilt and reports when it turns between portrait and landscape.
 */
class OrientationWatchDog(context: Context, private val listener: OnOrientationChangedListener) {

    private var lastLandscape: Boolean? = null

    private val eventListener = object : OrientationEventListener(context.applicationContext) {
        override fun onOrientationChanged(orientation: Int) {
            if (orientation == ORIENTATION_UNKNOWN) return
            // 60..120 and 240..300 degrees count as landscape, 0..30 and 330..360 as portrait;
            // angles in between keep the last state.
            val landscape = when {
                orientation in 60..120 || orientation in 240..300 -> true
                orientation <= 30 || orientation >= 330 -> false
                else -> return
            }
            if (landscape != lastLandscape) {
                lastLandscape = landscape
                listener.onOrientationChanged(landscape)
            }
        }
    }

    fun startWatch() {
        if (eventListener.canDetectOrientation()) {
            eventListener.enable()
        }
    }

    fun stopWatch() {
        eventListener.disable()
    }

    interface OnOrientationChangedListener {
        fun onOrientationChanged(landscape: Boolean)
    }
}

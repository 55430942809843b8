/*
 * Turns raw orientation sensor degrees into quarter-turn angles for the callback, enabling the
 * sensor listener on resume and disabling it on pause. It only runs once it is added as an
 * observer to a lifecycle.
 */
package com.midero.homeschool.util.sensor

import android.app.Activity
import android.view.OrientationEventListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Reports the device angle rounded to 0, 90, 180 or 270 each time it changes, while the observed
 * lifecycle is resumed.
 */
class OrientationHelper(activity: Activity, private val onChanged: (Int) -> Unit) : LifecycleEventObserver {
    /**
     * -1 matches no angle, so the first valid reading after creation is always reported; across a
     * pause, the last angle is kept and not repeated.
     */
    private var current = -1

    private val listener = object : OrientationEventListener(activity) {
        override fun onOrientationChanged(orientation: Int) {
            if (orientation == ORIENTATION_UNKNOWN) {
                return
            }
            // Rounds to the nearest quarter turn: 44 gives 89/90 = 0, 46 gives 91/90 = 1 and so
            // 90, and 350 gives 395/90 = 4, where % 4 wraps it to 0.
            val angle = (orientation + 45) / 90 % 4 * 90
            if (angle != current) {
                current = angle
                onChanged(angle)
            }
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // On a device that cannot detect orientation the listener is never enabled, so no
            // callback comes.
            Lifecycle.Event.ON_RESUME -> if (listener.canDetectOrientation()) listener.enable()
            Lifecycle.Event.ON_PAUSE -> listener.disable()
            else -> {}
        }
    }
}

/*
 * Gives a 30 ms vibration at default strength, using VibrationEffect on Android 8 and later and
 * the deprecated duration call before that.
 */
package com.midero.toolkit.util

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

class VibratorHelper(private val ctx: Context) {

    /**
     * One short buzz; does nothing on a device without a vibrator.
     */
    fun vibrate2() {
        // A missing vibrator service also returns quietly.
        val vibrator = ctx.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator? ?: return
        if (!vibrator.hasVibrator()) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(30)
        }
    }
}

package com.midero.homeschool.paycenter.ui.fragment

import android.view.MotionEvent
import android.view.View

// Swallows every touch so it does not reach the views underneath.
object TouchConsumerTwo : View.OnTouchListener {
    /**
     * Consuming ACTION_DOWN keeps every later event of the gesture here too.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        return true
    }
}

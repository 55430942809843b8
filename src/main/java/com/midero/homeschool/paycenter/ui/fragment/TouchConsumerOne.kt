package com.midero.homeschool.paycenter.ui.fragment

import android.view.MotionEvent
import android.view.View

// Swallows every touch so it does not reach the views underneath.
object TouchConsumerOne : View.OnTouchListener {
    /**
     * Returning true also consumes ACTION_DOWN, so the whole gesture stays here.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        return true
    }
}

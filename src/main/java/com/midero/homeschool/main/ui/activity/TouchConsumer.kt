/*
 * Consumes every touch event by returning true from onTouch.
 */
package com.midero.homeschool.main.ui.activity

import android.view.MotionEvent
import android.view.View

object TouchConsumer : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }
}

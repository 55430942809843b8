/*
 * A ViewPager whose drag-to-page gesture can be switched off with setSwipeEnabled while pages can
 * still be changed in code.
 */
package com.midero.homeschool.main.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class SolidViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {
    private var swipeEnabled: Boolean = true

    fun setSwipeEnabled(swipeEnabled: Boolean) {
        this.swipeEnabled = swipeEnabled
    }

    /**
     * Returning false here, while disabled, leaves touches to child views instead of having the
     * pager take them.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (swipeEnabled == false) {
            false
        } else super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Returning false while disabled means the pager consumes no drag, so it never scrolls by
        // touch.
        return if (swipeEnabled == false) {
            false
        } else super.onTouchEvent(ev)
    }
}

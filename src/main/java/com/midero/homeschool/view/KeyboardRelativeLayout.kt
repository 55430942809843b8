/*
 * Two ways to react to the soft keyboard. Both treat it as shown when the visible window frame is
 * shorter than the root view by more than a quarter of the root height. While the keyboard counts
 * as shown, KeyboardRelativeLayout measures with the last specs it saw while the keyboard was
 * hidden, so it keeps its earlier size. KeyboardHelper registers itself as a global-layout
 * listener on the given view when constructed. On every layout pass it tells its listeners shown,
 * with the height difference, or hidden. unregister removes it.
 */
package com.midero.homeschool.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import java.util.LinkedList

class KeyboardRelativeLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : RelativeLayout(context, attributeSet) {

    private var lastHeightMeasureSpec = 0
    private var lastWidthMeasureSpec = 0
    private val r = Rect()
    private var rootHeight = 0
    private var rootWidth = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        this.getWindowVisibleDisplayFrame(this.r)
        // The root size is read once, on the first measure while both values are still 0, and
        // reused after that.
        if (this.rootWidth == 0 && this.rootHeight == 0) {
            this.rootWidth = this.getRootView().getWidth()
            this.rootHeight = this.getRootView().getHeight()
        }
        val heightGap = this.r.bottom - this.r.top
        // Example: root height 2000 and visible frame 1200 give a gap of 800, which is more than
        // 500, so the saved specs are reused. If this happens before any hidden-state measure,
        // both saved specs are still 0, which means UNSPECIFIED with size 0.
        if (this.rootHeight - heightGap > this.rootHeight / 4) {
            super.onMeasure(this.lastWidthMeasureSpec, this.lastHeightMeasureSpec)
        } else {
            this.lastHeightMeasureSpec = heightMeasureSpec
            this.lastWidthMeasureSpec = widthMeasureSpec
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    interface KeyboardStateListener {
        fun onKeyboardHidden()

        fun onKeyboardShown(keyboardHeight: Int)
    }

    class KeyboardHelper(private val activityRootView: View, unused: Boolean = false) : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Listeners are notified in the order they were added. A listener added twice is called
         * twice.
         */
        private val listeners = LinkedList<KeyboardStateListener>()

        init {
            this.activityRootView.viewTreeObserver.addOnGlobalLayoutListener(this)
        }

        private fun notifyKeyboardHidden() {
            this.listeners.forEach { it.onKeyboardHidden() }
        }

        private fun notifyKeyboardShown(keyboardHeight: Int) {
            this.listeners.forEach { it.onKeyboardShown(keyboardHeight) }
        }

        fun addListener(listener: KeyboardStateListener) {
            this.listeners.add(listener)
        }

        fun unregister() {
            val observer = this.activityRootView.viewTreeObserver
            if (observer != null) {
                observer.removeOnGlobalLayoutListener(this)
            }
        }

        /**
         * This runs on every global layout, so listeners get repeated shown or hidden calls, not
         * only changes. Example: root 1920 and frame 1100 give 820, which is more than 480, so
         * onKeyboardShown(820) is called.
         */
        override fun onGlobalLayout() {
            val r = Rect()
            this.activityRootView.getWindowVisibleDisplayFrame(r)
            val heightDiff = this.activityRootView.rootView.height - (r.bottom - r.top)
            if (heightDiff > this.activityRootView.rootView.height / 4) {
                this.notifyKeyboardShown(heightDiff)
            } else {
                this.notifyKeyboardHidden()
            }
        }
    }
}

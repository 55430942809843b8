/*
 * Makes a web view take part in AndroidX nested scrolling on the vertical axis, so an enclosing
 * nested-scrolling parent can react to its drags and flings. Every nested-scrolling call is
 * forwarded to a NestedScrollingChildHelper. The drag path uses the untyped (touch) calls, and the
 * fling path uses the TYPE_NON_TOUCH ones. onTouchEvent offers each drag step to the parent before
 * and after the web view handles it, and it records velocity so that a release can start an
 * OverScroller fling. computeScroll then turns each animation frame of that fling into a nested
 * scroll dispatch until the scroller stops, and a new ACTION_DOWN cuts the fling short.
 */
package com.midero.homeschool.main.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.widget.OverScroller
import androidx.core.view.NestedScrollingChild2
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.ViewCompat

class NestedScrollWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    CustomWebView(context, attrs, defStyleAttr), NestedScrollingChild2 {
    /**
     * Raw (screen) Y of the pointer at the previous event. Screen coordinates keep each delta
     * correct even when the parent moves this view during the drag.
     */
    private var lastTouchY = 0
    private var scroller: OverScroller
    private var velocityTracker: VelocityTracker? = null
    /**
     * Output buffers the helper fills, reused so that move events allocate no arrays; index 1
     * holds the vertical value.
     */
    private val scrollConsumed = IntArray(2)
    private val scrollOffset = IntArray(2)
    private val minFlingVelocity: Int
    private val maxFlingVelocity: Int
    /**
     * Scroller Y at the previous frame. computeScroll dispatches only the difference from it, and
     * resets it to 0 when the fling ends.
     */
    private var lastFlingY = 0

    /**
     * Must stay declared above init. init sets isNestedScrollingEnabled, whose overridden setter
     * uses this helper, and Kotlin runs initializers in declaration order, so the helper would
     * still be null if init came first.
     */
    private val childHelper = NestedScrollingChildHelper(this)

    init {
        val configuration: ViewConfiguration = ViewConfiguration.get(context)
        scroller = OverScroller(context)
        isNestedScrollingEnabled = true
        minFlingVelocity = configuration.scaledMinimumFlingVelocity
        maxFlingVelocity = configuration.scaledMaximumFlingVelocity
    }

    /**
     * Obtains a pooled tracker only if none is held. It is kept until UP or CANCEL recycles it, so
     * one gesture uses one tracker.
     */
    private fun initVelocityTracker() {
        val velocityTracker = this.velocityTracker
        if (velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain()
        }
    }

    private fun recycleVelocityTracker() {
        val velocityTracker = this.velocityTracker
        if (velocityTracker != null) {
            velocityTracker.recycle()
            this.velocityTracker = null
        }
    }

    /**
     * Starts a non-touch nested scroll and a vertical fling from the current scroll position. Y
     * bounds of Int.MIN_VALUE..Int.MAX_VALUE mean the scroller never clamps. lastFlingY starts at
     * scrollY to match the scroller's start, and the invalidation schedules the first
     * computeScroll frame.
     */
    fun fling(velocityY: Int) {
        startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_NON_TOUCH)
        scroller.fling(scrollX, scrollY, 0, velocityY, 0, 0, Int.MIN_VALUE, Int.MAX_VALUE, 0, 0)
        lastFlingY = scrollY
        ViewCompat.postInvalidateOnAnimation(this)
    }

    /**
     * Typed variant; the fling path calls it with TYPE_NON_TOUCH.
     */
    override fun dispatchNestedScroll(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?,
        type: Int
    ): Boolean {
        return childHelper.dispatchNestedScroll(
            dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type
        )
    }

    override fun dispatchNestedPreScroll(
        dx: Int,
        dy: Int,
        consumed: IntArray?,
        offsetInWindow: IntArray?,
        type: Int
    ): Boolean {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type)
    }

    /**
     * Runs on every animation frame. While the scroller is still moving, it dispatches one step
     * and asks for the next frame; otherwise it closes the non-touch nested scroll.
     */
    override fun computeScroll() {
        super.computeScroll()
        if (scroller.computeScrollOffset()) {
            val currentX = scroller.currX
            val currentY = scroller.getCurrY()
            var deltaY = currentY - lastFlingY
            if (deltaY != 0) {
                val consumedY: Int
                // Splits the frame's delta between what this view counts as consumed and what the
                // parent gets as unconsumed. At scrollY 0, all of it is unconsumed. Otherwise a
                // delta that would pass the top is cut there: with scrollY 40 and deltaY -100,
                // offY is -60, so -40 is consumed and -60 is handed on. With deltaY 30, all 30 is
                // consumed.
                if (scrollY == 0) {
                    consumedY = 0
                } else {
                    val offY = scrollY + deltaY
                    if (offY < 0) {
                        consumedY = -scrollY
                        deltaY = offY
                    } else {
                        consumedY = deltaY
                        deltaY = 0
                    }
                }
                dispatchNestedScroll(
                    0,
                    consumedY,
                    0,
                    deltaY,
                    null,
                    ViewCompat.TYPE_NON_TOUCH
                )
            }
            // Moves the reference forward even on zero-delta frames, so the next frame measures
            // from here.
            lastFlingY = currentY
            ViewCompat.postInvalidateOnAnimation(this)
        } else {
            // computeScroll also runs when no fling is active, so the non-touch scroll is stopped
            // only if a parent of that type is attached.
            if (hasNestedScrollingParent(ViewCompat.TYPE_NON_TOUCH)) {
                stopNestedScroll(ViewCompat.TYPE_NON_TOUCH)
            }
            lastFlingY = 0
        }
    }

    override fun isNestedScrollingEnabled(): Boolean {
        return childHelper.isNestedScrollingEnabled()
    }

    override fun setNestedScrollingEnabled(enabled: Boolean) {
        childHelper.setNestedScrollingEnabled(enabled)
    }

    /**
     * Untyped overloads of the base NestedScrollingChild interface; the helper treats them as
     * touch-type calls, which the drag path relies on.
     */
    override fun dispatchNestedScroll(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?
    ): Boolean {
        return childHelper.dispatchNestedScroll(
            dxConsumed,
            dyConsumed,
            dxUnconsumed,
            dyUnconsumed,
            offsetInWindow
        )
    }

    override fun dispatchNestedPreScroll(
        dx: Int,
        dy: Int,
        consumed: IntArray?,
        offsetInWindow: IntArray?
    ): Boolean {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)
    }

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY)
    }

    override fun hasNestedScrollingParent(type: Int): Boolean {
        return childHelper.hasNestedScrollingParent(type)
    }

    override fun stopNestedScroll(type: Int) {
        childHelper.stopNestedScroll(type)
    }

    override fun startNestedScroll(axes: Int, type: Int): Boolean {
        return childHelper.startNestedScroll(axes, type)
    }

    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed)
    }

    override fun startNestedScroll(axes: Int): Boolean {
        return childHelper.startNestedScroll(axes)
    }

    override fun stopNestedScroll() {
        childHelper.stopNestedScroll()
    }

    override fun hasNestedScrollingParent(): Boolean {
        return childHelper.hasNestedScrollingParent()
    }

    /**
     * Works on vtev, a copy of the event, which is shifted by the parent's share and by any
     * overshoot past the top before the tracker and the web view see it. Actions are matched
     * without masking, so secondary-pointer events only reach the final super call.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        initVelocityTracker()
        val vtev = MotionEvent.obtain(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchY = event.rawY.toInt()
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL)
                velocityTracker!!.addMovement(vtev)
                // computeScroll()方法中调用scroller.computeScrollOffset()是来判断fling是否结束
                // 当我们再次触摸的时候fling应该立即结束
                scroller.computeScrollOffset()
                if (!scroller.isFinished()) scroller.abortAnimation()
            }

            MotionEvent.ACTION_MOVE -> {
                val y = event.rawY.toInt()
                // Positive when the finger moves up, negative when it moves down.
                val dy = lastTouchY - y
                // The parent may take part of the step first. The copy is then offset by what it
                // took, while dy itself stays unchanged.
                if (dispatchNestedPreScroll(0, dy, scrollConsumed, scrollOffset)) {
                    vtev.offsetLocation(0f, scrollConsumed[1].toFloat())
                }
                lastTouchY = y
                // Despite its name, this holds the part of dy handed to the parent as unconsumed,
                // and dy - consumedY is what the web view keeps. At scrollY 0 all of dy goes on.
                // With scrollY 30 and dy -50 it becomes -20, so -30 is kept, the copy is offset by
                // 20 and -20 goes on. With dy 10 it stays 0.
                var consumedY = 0
                if (scrollY == 0) {
                    consumedY = dy
                } else {
                    consumedY = scrollY + dy
                    if (consumedY < 0) {
                        vtev.offsetLocation(0f, (-consumedY).toFloat())
                    } else consumedY = 0
                }
                velocityTracker!!.addMovement(vtev)
                // The web view handles the adjusted copy before the split is reported to the
                // parent.
                val b = super.onTouchEvent(vtev)
                dispatchNestedScroll(0, dy - consumedY, 0, consumedY, scrollOffset)
                return b
            }

            MotionEvent.ACTION_UP -> {
                // Velocity in pixels per second, capped at the system maximum fling velocity.
                velocityTracker!!.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                val velocityY = velocityTracker!!.yVelocity.toInt()
                // A speed at or below the system minimum starts no fling. The sign is flipped
                // because scroll Y grows as the finger moves up: a yVelocity of -3000 starts a
                // fling at 3000.
                if (Math.abs(velocityY) > minFlingVelocity) {
                    fling(-velocityY)
                }
                // Ends the touch-type nested scroll. Any fling runs under the non-touch one that
                // fling started.
                stopNestedScroll()
                recycleVelocityTracker()
            }

            MotionEvent.ACTION_CANCEL -> {
                stopNestedScroll()
                recycleVelocityTracker()
            }
        }
        // DOWN, UP, CANCEL and unmatched actions all reach the web view as the copied event.
        return super.onTouchEvent(vtev)
    }

    companion object
}

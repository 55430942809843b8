/*
 * Turns two child views into a pull-to-refresh layout: child 0 is a header placed just above the
 * top edge, and child 1 is content that a ViewDragHelper drags downward. As the content moves, the
 * header is shifted by the same amount, so it is revealed from above. Releasing the content past
 * the header's height parks it at that height and calls onRefresh; otherwise it slides back to 0.
 * collapse() closes it again, and computeScroll drives each settle animation frame by frame. A
 * scroll listener attached to the content reports its scrollY through the same ScrollListener.
 */
package com.midero.homeschool.view

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.MotionEventCompat
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import com.midero.toolkit.util.dpToPx

class PullRefreshView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ViewGroup(context, attrs, defStyle) {

    companion object {

        fun sign(i : Int) : Int {
            return when {
                i > 0 -> 1
                i < 0 -> -1
                else -> 0
            }
        }

        /**
         * Returns -1f when the event does not contain pointerId.
         */
        fun getPointerY(ev: MotionEvent, pointerId: Int): Float {
            val pointerIndex = MotionEventCompat.findPointerIndex(ev, pointerId)
            return if (pointerIndex < 0) {
                -1f
            } else MotionEventCompat.getY(ev, pointerIndex)
        }
    }

    interface ScrollListener {
        fun onRefresh()
        fun onScrolled(scrollY: Int)
        fun onPulled(distance: Int)
    }

    private val dragHelper: ViewDragHelper
    private var contentView: View? = null
    private var headerView: View? = null
    @Volatile
    private var refreshTriggered = false
    /**
     * Largest top offset, in pixels, that the content may be dragged to, set from 100dp.
     */
    private val dragRange: Int
    /**
     * Stays -1 until the first layout, so the "touch above the header" checks cannot match before
     * then.
     */
    private var headerHeight = -1
    private var activePointerId = MotionEvent.INVALID_POINTER_ID
    private var downY: Int = 0
    private var displayMetrics: DisplayMetrics
    private var dragEnabled = true
    private var scrollListener: ScrollListener? = null
    fun setDragEnabled(enabled: Boolean) {
        dragEnabled = enabled
    }

    fun getDragRange(): Int {
        return dragRange
    }

    fun getDm(): DisplayMetrics {
        return displayMetrics
    }

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so dragHelper and
     * dragRange are only assigned in the last init block.
     */
    init {
        this.displayMetrics = this.getContext().getResources().getDisplayMetrics()
    }

    fun setScrollListener(l: ScrollListener) {
        scrollListener = l
    }

    /**
     * Clears the trigger first, so a later release does not park at the header height again, then
     * animates the content back to top 0.
     */
    fun collapse() {
        refreshTriggered = false
        dragHelper.smoothSlideViewTo(contentView!!, 0, 0)
        invalidate()
    }

    override fun computeScroll() {
        // Each frame advances the settle animation and requests another frame until it ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        scrollListener = null
        viewTreeObserver.removeOnScrollChangedListener(scrollChangedListener)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The children's XML order matters: the header must come first and the content second.
        contentView = getChildAt(1)
        headerView = getChildAt(0)
        contentView?.viewTreeObserver?.addOnScrollChangedListener(scrollChangedListener)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (MotionEventCompat.getActionMasked(ev)) {
            MotionEvent.ACTION_DOWN -> {
                activePointerId = MotionEventCompat.getPointerId(ev, 0)
                downY = getPointerY(ev, activePointerId).toInt()
                // A down event whose y is above headerHeight is not passed to the drag helper.
                if (ev.y < headerHeight) {
                    return super.onInterceptTouchEvent(ev)
                }
            }
            MotionEvent.ACTION_UP -> {
                activePointerId = MotionEvent.INVALID_POINTER_ID
            }
            MotionEvent.ACTION_MOVE -> {
                if (activePointerId == MotionEvent.INVALID_POINTER_ID) {
                    // No pointer is down since the last up or cancel event.
                    return false
                }

                // The difference is truncated to an Int before the sign test, so a move of 0.6px
                // downward gives 0 and counts as no downward movement.
                if (sign((getPointerY(ev, activePointerId) - downY).toInt()) == 1) {
                    // While pulling down, content that is itself scrolled (scrollY > 0) keeps the
                    // gesture, so the list scrolls back before any pull starts.
                    if ((contentView?.scrollY ?: 0) > 0) {
                        return super.onInterceptTouchEvent(ev)
                    }
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                activePointerId = MotionEvent.INVALID_POINTER_ID
                return false
            }
        }
        // All other cases let the drag helper decide, which needs the down event for tracking as
        // well.
        return dragHelper.shouldInterceptTouchEvent(ev)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The header sits above the content, centered horizontally on the screen.
        headerHeight = headerView!!.measuredHeight
        // Centered on the display width, not this view's width: a 1080px display and a 400px
        // header give left = 340.
        val headerLeft = (displayMetrics.widthPixels - headerView!!.measuredWidth) / 2
        val headerTop = 0 - headerHeight
        headerView!!.layout(headerLeft, headerTop, headerLeft + headerView!!.measuredWidth, 0)
        // The content fills the width at top 0; the drag helper moves it later.
        contentView!!.layout(0, 0, r - l, 0 + contentView!!.measuredHeight)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children are measured with this view's own specs, and the view takes the spec sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(View.resolveSizeAndState(widthSize, widthMeasureSpec, 0), View.resolveSizeAndState(heightSize, heightMeasureSpec, 0))
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return when {
            MotionEventCompat.getActionMasked(ev) == MotionEvent.ACTION_DOWN && ev.y < headerHeight -> super.onTouchEvent(ev)
            else -> {
                dragHelper.processTouchEvent(ev)
                true
            }
        }
    }

    private val scrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
        onContentScrolled()
    }

    private fun onContentScrolled() {
        scrollListener?.onScrolled(contentView?.scrollY ?: 0)
    }

    private inner class DragHelperCallback : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            val canCapture = child === contentView && dragEnabled
            return canCapture
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            // With paddingTop 0 and a drag range of 300px (100dp at density 3), a drag to 350 is
            // held at 300 and one to -20 is held at 0.
            return Math.min(Math.max(top, paddingTop), dragRange)
        }

        override fun getViewVerticalDragRange(child: View): Int {
            return dragRange
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            // Moving the header by the same dy keeps its bottom edge attached to the content's
            // top.
            headerView!!.offsetTopAndBottom(dy)
            invalidate()
            // Since top is capped at dragRange, a refresh can only be triggered when headerHeight
            // is less than dragRange.
            refreshTriggered = top > headerHeight
            scrollListener?.onPulled(top)
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            if (refreshTriggered) {
                // Parks the content so the full header stays visible while refreshing.
                dragHelper.settleCapturedViewAt(0, headerHeight)
                scrollListener?.onRefresh()
            } else {
                dragHelper.settleCapturedViewAt(0, 0)
            }
            invalidate()
        }
    }

    init {
        dragHelper = ViewDragHelper.create(this, 1f, DragHelperCallback())
        dragRange = dpToPx(context, 100f)
    }
}

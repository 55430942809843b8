/*
 * Lays out a single panel (its first child) that slides vertically between an expanded top of 0
 * and a collapsed top of dragRange, which is the view height minus minHeight, so at least
 * minHeight of the panel stays visible. A ViewDragHelper moves the panel. onInterceptTouchEvent
 * and onTouchEvent feed it touches, and its callback updates contentTop and slideOffset and
 * notifies the ScrollListener. computeScroll drives the settle animation after a release. onLayout
 * places the panel at contentTop, which stays -1 until the first layout picks a start state, and a
 * scroll-changed listener forwards the inner scroll child's scrollY to the same ScrollListener.
 */
package com.midero.homeschool.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.core.view.ViewCompat

import com.google.android.material.appbar.AppBarLayout
import com.midero.homeschool.R

import androidx.customview.widget.ViewDragHelper

class SlidingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                            defStyle: Int = 0) : ViewGroup(context, attrs, defStyle) {

    /**
     * Found by layoutId in onFinishInflate; its scroll position decides whether a downward move
     * drags the panel or stays with this child.
     */
    private var scrollChild: View? = null
    /**
     * Looked up only when appBarId is non-negative; while it is non-null, downward moves use the
     * default interception instead of the drag helper.
     */
    private var appBar: AppBarLayout? = null
    /**
     * Panel top divided by dragRange: 0 when expanded and 1 when collapsed, so a top of 400 with a
     * dragRange of 800 gives 0.5.
     */
    private var slideOffset = 0f
    private var minHeight = 0
    /**
     * Backing value of dragRange, recomputed in every onLayout while sliding is enabled.
     */
    private var _dragRange = 0
    /**
     * Always the first child, set in onFinishInflate; onLayout dereferences it, so the view needs
     * at least one child.
     */
    private var panelView: View? = null
    private val dragHelper: ViewDragHelper

    /**
     * Pointer position at ACTION_DOWN, used to tell the direction of later moves.
     */
    private var touchStartX = 0
    private var touchStartY = 0
    /**
     * -1 means no gesture is tracked, and ACTION_MOVE is then not intercepted.
     */
    private var activePointerId = -1

    /**
     * Current panel top; -1 means not placed yet, and the next onLayout sets it from initialState.
     */
    private var contentTop = -1

    private var layoutId = 0
    /**
     * The default of -1 leaves appBar null.
     */
    private var appBarId = -1

    // 0: starts collapsed, 1: starts expanded
    private var initialState = 0

    private var scrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null
    private var scrollListener: ScrollListener? = null
    /**
     * When false, onLayout pins the panel at the top and ignores contentTop.
     */
    private var slideEnabled = true

    private inner class DragHelperCallback : ViewDragHelper.Callback() {
        // only the panel view can be dragged
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            return child === panelView
        }

        // the panel moved to a new top
        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int,
                       dy: Int) {
            contentTop = top
            // A height of 1000 and a minHeight of 200 give a dragRange of 800, so a top of 200
            // yields 0.25.
            slideOffset = contentTop.toFloat() / dragRange
            scrollListener?.run {
                onPositionChanged(contentTop)
                // Only the exact ends fire a callback: a top equal to dragRange fires onCollapsed,
                // and a top of 0 fires onExpanded. Positions in between report only
                // onPositionChanged.
                if(contentTop == dragRange) {
                    onCollapsed()
                } else if(contentTop == 0) {
                    onExpanded()
                }
            }
        }

        // the panel was released: settle at the top or at the bottom of the drag range
        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val paddingTop = paddingTop
            var top = paddingTop
            // A downward fling always collapses the panel and an upward one expands it; with no
            // vertical speed the panel collapses only past the halfway mark, so yvel 0 with
            // slideOffset 0.6 targets paddingTop + dragRange.
            if (yvel > 0 || yvel == 0f && slideOffset > 0.5f) {
                top += dragRange
            }
            dragHelper.settleCapturedViewAt(releasedChild.left, top)
            // Starts the redraws that let computeScroll advance the settle.
            invalidate()
        }

        // vertical drag range
        override fun getViewVerticalDragRange(child: View): Int {
            return dragRange
        }

        // clamps the vertical position of the panel
        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            val topBound = paddingTop
            val bottomBound = dragRange
            // With paddingTop 0 and dragRange 800, a requested top of -50 becomes 0 and a top of
            // 900 becomes 800.
            return Math.min(Math.max(top, topBound), bottomBound)
        }
    }

    init {
        // Reads the enable flag, the minimum visible height (200dp by default), the scroll child's
        // id, the app bar's id and the initial state by index; the array is recycled even if a
        // read throws.
        val typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SlidingView)
        try {
            slideEnabled = typedArray.getBoolean(
                    1, true)
            minHeight = typedArray.getDimensionPixelSize(3, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    200f, context.resources.displayMetrics).toInt())
            layoutId = typedArray.getResourceId(2, R.id.define_sliding_desc_layout)
            appBarId = typedArray.getResourceId(0, -1)
            initialState = typedArray.getInt(4, 0)
        } finally {
            typedArray.recycle()
        }
        // A sensitivity of 1.0 keeps the helper's normal touch slop.
        dragHelper = ViewDragHelper.create(this, 1.0f, DragHelperCallback())
    }

    override fun computeScroll() {
        // Each frame advances the settle started in onViewReleased and schedules another frame
        // until it is done; every step goes through onViewPositionChanged.
        if(dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops the listener so no callbacks reach it after detaching.
        scrollListener = null
        viewTreeObserver.removeOnScrollChangedListener(scrollChangedListener)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        scrollChild = findViewById(layoutId)
        panelView = getChildAt(0)
        // On each scroll change reported through the child's tree observer, passes the scroll
        // child's scrollY (0 when there is no child) to the ScrollListener.
        scrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
            scrollListener?.run {
                val scrollY = scrollChild?.scrollY?:0
                onScrolled(scrollY)
            }
        }
        scrollChild?.viewTreeObserver?.run {
            addOnScrollChangedListener(scrollChangedListener)
        }
        if(appBarId >= 0) {
            appBar = findViewById(appBarId)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Decides whether a gesture belongs to the panel drag or to the children.
        when(ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                activePointerId = ev.getPointerId(0)
                touchStartX = getPointerX(ev, activePointerId).toInt()
                touchStartY = getPointerY(ev, activePointerId).toInt()
                // A touch above the panel top is left to the default handling, and the drag helper
                // does not see this down event.
                if(ev.y < contentTop) {
                    return super.onInterceptTouchEvent(ev)
                }
            }
            MotionEvent.ACTION_UP -> {
                activePointerId = -1
            }
            MotionEvent.ACTION_MOVE -> {
                // No pointer has been tracked since the last up or cancel, so nothing is
                // intercepted.
                if(activePointerId == -1) {
                    return false
                }
                // Compares the current Y with the Y at ACTION_DOWN, and only a positive difference
                // runs the checks below.
                val sign = sign((getPointerY(ev, activePointerId) - touchStartY).toInt())
                if(sign == 1) {
                    // On a downward move the inner child keeps the gesture while it is scrolled
                    // down or can still scroll up, or while an app bar is present; otherwise the
                    // drag helper decides.
                    val scrollY = scrollChild?.scrollY ?: 0
                    if(scrollY > 0) {
                        return super.onInterceptTouchEvent(ev)
                    }
                    if(scrollChild?.canScrollVertically(-1)?:false) {
                        return super.onInterceptTouchEvent(ev)
                    }
                    if(appBar != null) {
                        return super.onInterceptTouchEvent(ev)
                    }
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                activePointerId = -1
                return false
            }

        }
        // All other cases go to the drag helper, which also records the down event it needs to
        // start a drag.
        return dragHelper.shouldInterceptTouchEvent(ev)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The panel keeps its full measured height and is offset by contentTop, so when collapsed
        // only minHeight of it shows inside this view.
        if(slideEnabled) {
            _dragRange = height - minHeight
            // On the first layout, or after setMinHeight, the panel is placed expanded at 0 or
            // collapsed at dragRange.
            if(-1 == contentTop) {
                if(1 == initialState) {
                    contentTop = 0
                } else {
                    contentTop = _dragRange
                }
            }
            panelView!!.layout(0, contentTop, right - left, contentTop + panelView!!.measuredHeight)
        } else {
            panelView!!.layout(0, 0, right - left, panelView!!.measuredHeight)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children get the same specs as this view, and this view takes the spec sizes as its own
        // whatever the spec mode.
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        val width: Int = View.MeasureSpec.getSize(widthMeasureSpec)
        val height: Int = View.MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0),
                resolveSizeAndState(height, heightMeasureSpec, 0))
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if(ev.actionMasked == MotionEvent.ACTION_DOWN) {
            // Down events above the panel top go to the default handling; every other event goes
            // to the drag helper and is consumed.
            if(ev.y < contentTop) {
                return super.onTouchEvent(ev)
            }
        }
        dragHelper.processTouchEvent(ev)
        return true
    }

    val dragRange: Int
        get() = _dragRange

    /**
     * Only stores the value; the panel moves at the next layout, and any drag overwrites it.
     */
    fun setContentTop(top: Int) {
        contentTop = top
    }

    fun setScrollListener(scrollListener: ScrollListener) {
        this.scrollListener = scrollListener
    }

    fun setMinHeight(minHeight: Int) {
        // Resetting contentTop makes the next layout return the panel to its initial state within
        // the new range.
        contentTop = -1
        this.minHeight = minHeight
        requestLayout()
    }

    interface ScrollListener {
        fun onPositionChanged(position: Int)
        fun onScrolled(position: Int)
        fun onExpanded()
        fun onCollapsed()
    }

    companion object {
        fun sign(i: Int): Int {
            return if(i > 0) {
                1
            } else if(i < 0) {
                -1
            } else {
                0
            }
        }
        fun getPointerX(ev: MotionEvent, pointerId: Int): Float {
            // Returns -1 when the pointer id is not in this event, for example after that pointer
            // went up.
            val index = ev.findPointerIndex(pointerId)
            if (index < 0) {
                return -1.0f
            }
            return ev.getX(index)
        }
        private fun getPointerY(ev: MotionEvent, pointerId: Int): Float {
            val index = ev.findPointerIndex(pointerId)
            if (index < 0) {
                return -1.0f
            }
            return ev.getY(index)
        }
    }
}

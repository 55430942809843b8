/*
 * A horizontally draggable card container: a ViewDragHelper lets the user pull child 0 sideways
 * while children 1 and 2 move by the same amount. Releasing at dragRange (child 2's measured
 * width) reports a swipe to the ScrollListener, then the card settles back to zero.
 * onInterceptTouchEvent decides whether a gesture belongs to this view, to child 0's own
 * horizontal scrolling, or to the vertically scrolling ancestor. DragHelperCallback clamps the
 * drag, updates the hint texts and edge drawable, and vibrates once per threshold crossing.
 * onFinishInflate must run before any touch, measure or scroll callback, since those dereference
 * the stored children.
 */
package com.midero.homeschool.main.ui.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.MotionEventCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.customview.widget.ViewDragHelper

import com.midero.homeschool.R
import com.midero.homeschool.bindView
import com.midero.homeschool.bindViewString
import com.midero.toolkit.util.VibratorHelper

class StudyCardSlidingView @JvmOverloads
constructor(val ctx: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : ConstraintLayout(ctx, attrs, defStyle) {
    // Created in init with sensitivity 0.5 and a DragHelperCallback whose tryCaptureView accepts
    // only scrollingView.
    private val dragHelper: ViewDragHelper
    val leftHintTxtView: TextView by bindView(R.id.leftHintTxtView)
    val rightHintTxtView: TextView by bindView(R.id.rightHintTxtView)
    val nextUnitStr: String by bindViewString(R.string.next_unit)
    val previousUnitStr: String by bindViewString(R.string.previous_unit)
    val releaseAndSeeStr: String by bindViewString(R.string.release_and_see)
    private var scrollingView: View? = null
    val vibratorHelper: VibratorHelper = VibratorHelper(ctx)

    // Cleared after the vibration when the drag reaches dragRange, and set again once the drag
    // falls back below it or is released, so each crossing vibrates once; writes are serialized on
    // vibratorHelper.
    @Volatile
    var canVibrate: Boolean = true
        private set(canVibrate) {
            synchronized(vibratorHelper) { field = canVibrate }
        }

    var canSlidingToLeft: Boolean = true
        private set
    var canSlidingToRight: Boolean = true
        private set

    // Child 2's width from the last measure pass, used both as the clamp limit and as the release
    // threshold; it stays 0 until the first onMeasure.
    var dragRange: Int = 0
    private val edgeDrawable = CardDragEdgeDrawable(ctx)
    private var initialX: Int = 0
    private var initialY: Int = 0
    // Holds -1 (INVALID_POINTER) when no pointer is tracked; set on down and cleared on up and
    // cancel.
    private var activePointerId: Int = -1
    private var middleView: View? = null
    // Latest left of the dragged child, negative when pulled left; its sign picks onSwipeLeft or
    // onSwipeRight on release.
    private var offsetX: Int = 0
    // Stays null until the first global layout, so disallow-intercept requests made before then do
    // nothing.
    private var parentGroup: ViewGroup? = null
    private var rightView: View? = null
    private var scrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null
    private var scrollListener: ScrollListener? = null

    // Direction lock for the current drag: 0 until the clamp sees a non-zero left, then 1 or -1
    // until onViewReleased resets it.
    @Volatile
    var xDirection: Int = 0

    // Nearest vertically scrolling ancestor, told not to intercept while a horizontal drag runs
    fun findScrollableParent(view: ViewGroup): ViewGroup {
        // Climbs one parent per call; if no NestedScrollView or ScrollView is found, the last
        // ViewGroup reached is returned.
        return if (view is NestedScrollView || view is ScrollView) view else (view.parent as? ViewGroup)?.let {
            findScrollableParent(it)
        } ?: view
    }

    override fun computeScroll() {
        // Advances the settle animation started in onViewReleased; reposting on each frame keeps
        // it running until continueSettling reports it has finished.
        if (this.dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Drawn before the children, so the edge effect sits beneath them.
        edgeDrawable.draw(canvas)
        super.dispatchDraw(canvas)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Dropping the listener means scroll changes after detach reach no callback.
        this.scrollListener = null
        viewTreeObserver.removeOnScrollChangedListener(this.scrollChangedListener)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Fixed child order: 0 is the draggable view, 1 and 2 follow it; with fewer than three
        // children these stay null and later !! calls throw.
        this.middleView = getChildAt(1)
        this.rightView = getChildAt(2)
        this.scrollingView = getChildAt(0)
        // Kept in a field so onDetachedFromWindow can remove the same instance.
        this.scrollChangedListener = ViewTreeObserver.OnScrollChangedListener { notifyScrollChanged() }
        this.scrollingView!!.viewTreeObserver.addOnScrollChangedListener(this.scrollChangedListener)
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed on the first callback, so the ancestor search runs once, after the
                // parent chain is in place.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                parentGroup = findScrollableParent(parent as ViewGroup)
            }
        })
    }

    private fun notifyScrollChanged() {
        // Reports child 0's own horizontal scroll position, not the drag offset.
        this.scrollListener?.onScrolled(this.scrollingView!!.scrollX)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Masked actions 0, 1, 2 and 3 are ACTION_DOWN, ACTION_UP, ACTION_MOVE and ACTION_CANCEL.
        when (MotionEventCompat.getActionMasked(ev)) {
            0 -> {
                this.activePointerId = ev.getPointerId(0)
                // Down only records the start point; the event still reaches the drag helper at
                // the end so it can begin tracking.
                this.initialX = StudyCardSlidingView.getPointerX(ev, this.activePointerId).toInt()
                this.initialY = StudyCardSlidingView.getPointerY(ev, this.activePointerId).toInt()
            }
            1 -> {
                this.activePointerId = INVALID_POINTER
                this.parentGroup?.requestDisallowInterceptTouchEvent(false)
            }
            2 -> {
                // A move is never intercepted unless a down was seen first.
                if (this.activePointerId == INVALID_POINTER) {
                    return false
                }
                val dx = StudyCardSlidingView.getPointerX(
                    ev,
                    this.activePointerId
                ) - this.initialX.toFloat()
                val dy = StudyCardSlidingView.getPointerY(
                    ev,
                    this.activePointerId
                ) - this.initialY.toFloat()
                // Only a mostly horizontal move goes further: dx 30 with dy 10 continues, while dx
                // 10 with dy 30 falls back to the default handling.
                if (Math.abs(dy) < Math.abs(dx)) {
                    val direction = StudyCardSlidingView.directionOf(dx)
                    when (direction) {
                        DIRECTION_LEFT -> {
                            // Positive dx gives DIRECTION_LEFT; the gesture is left to child 0
                            // while it can still scroll toward its start, or when sliding right is
                            // disabled.
                            if (this.scrollingView!!.canScrollHorizontally(-1) || !canSlidingToRight) {
                                return super.onInterceptTouchEvent(ev)
                            }
                        }
                        DIRECTION_RIGHT -> {
                            // Mirror case for negative dx: child 0 can still scroll toward its
                            // end, or sliding left is disabled.
                            if (this.scrollingView!!.canScrollHorizontally(1) || !canSlidingToLeft) {
                                return super.onInterceptTouchEvent(ev)
                            }
                        }
                    }
                    // Keeps the vertical ancestor from taking over the horizontal drag; this is
                    // released again on up or cancel.
                    parentGroup?.requestDisallowInterceptTouchEvent(true)
                } else {
                    return super.onInterceptTouchEvent(ev)
                }
            }
            3 -> {
                this.activePointerId = INVALID_POINTER
                this.parentGroup?.requestDisallowInterceptTouchEvent(false)
                return false
            }
        }
        // Down events and qualifying moves reach the drag helper, which decides interception from
        // its touch slop and tryCaptureView.
        return this.dragHelper.shouldInterceptTouchEvent(ev)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Read after super so child 2 already has its measured width.
        this.dragRange = this.rightView!!.measuredWidth
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        edgeDrawable.setBounds(0, 0, width, height)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        this.dragHelper.processTouchEvent(event)
        // Returning true keeps the rest of the gesture arriving here for the drag helper.
        return true
    }

    override fun setAlpha(alpha: Float) {
        super.setAlpha(alpha)
        // Maps view alpha 0..1 to 0..255, so 0.5 gives 127.
        edgeDrawable.alpha = (alpha * 255f).toInt()
    }

    // Read only by onInterceptTouchEvent during a move, so a drag already captured keeps running.
    fun setCanSliding(canSlidingToLeft: Boolean, canSlidingToRight: Boolean) {
        this.canSlidingToLeft = canSlidingToLeft
        this.canSlidingToRight = canSlidingToRight
    }

    fun setEdgeAnimBaseY(baseY: Float) {
        // Sets the vertical position of the edge effect; invalidate redraws it.
        edgeDrawable.centerY = baseY
        invalidate()
    }

    fun setScrollListener(scrollListener: ScrollListener) {
        this.scrollListener = scrollListener
    }

    companion object {
        private const val DIRECTION_LEFT: Int = 1
        private const val DIRECTION_RIGHT: Int = -1
        private const val INVALID_POINTER: Int = -1

        /**
         * Positive dx maps to DIRECTION_LEFT (1), negative dx to DIRECTION_RIGHT (-1) and zero to
         * 0, so dx 12.5 gives 1.
         */
        fun directionOf(dx: Float): Int {
            return if (dx > 0.0f) DIRECTION_LEFT else if (dx < 0.0f) DIRECTION_RIGHT else 0
        }

        fun getPointerX(ev: MotionEvent, pointerId: Int): Float {
            // An index below 0 means the id is not in this event, and -1 is returned in place of a
            // coordinate.
            val pointerIndex = ev.findPointerIndex(pointerId)
            return if (pointerIndex < 0) {
                -1.0f
            } else {
                ev.getX(pointerIndex)
            }
        }

        fun getPointerY(ev: MotionEvent, pointerId: Int): Float {
            val pointerIndex = ev.findPointerIndex(pointerId)
            return if (pointerIndex < 0) {
                -1.0f
            } else {
                ev.getY(pointerIndex)
            }
        }
    }

    // Receives drag progress, child 0's scroll position and completed swipes. The two swipe
    // methods throw NullPointerException unless overridden, and they are called whenever a drag is
    // released at dragRange while a listener is set.
    open class ScrollListener {
        open fun onDragPositionChanged(left: Int) {
        }

        open fun onScrolled(scrollX: Int) {
        }

        open fun onSwipeLeft() {
            throw NullPointerException()
        }

        open fun onSwipeRight() {
            throw NullPointerException()
        }
    }

    private inner class DragHelperCallback : ViewDragHelper.Callback() {

        private fun isDragPastThreshold(): Boolean {
            // The clamp caps |left| at dragRange, so this is true only when the card is pulled all
            // the way.
            return Math.abs(this@StudyCardSlidingView.offsetX) >= this@StudyCardSlidingView.dragRange
        }

        // Keeps the drag in the direction it started with and caps it at dragRange
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            // The sign of the proposed position, used only to lock xDirection on the first
            // non-zero call.
            val xDirection: Int = StudyCardSlidingView.directionOf(left.toFloat())
            if (this@StudyCardSlidingView.xDirection == 0) {
                this@StudyCardSlidingView.xDirection = xDirection
            }
            // With dragRange 200: when locked at -1, left -250 gives -200 and left 40 gives 0;
            // when locked at 1, left 250 gives 200 and left -40 gives 0; when unlocked, either
            // sign is capped at 200.
            when (this@StudyCardSlidingView.xDirection) {
                -1 -> {
                    if (left > 0) {
                        return 0
                    }
                    if (left < 0) {
                        return Math.min(Math.max(-this@StudyCardSlidingView.dragRange, left), 0)
                    }
                }
                DIRECTION_LEFT -> {
                    if (left > 0) {
                        return Math.max(
                                Math.min(this@StudyCardSlidingView.dragRange, left),
                                0
                        )
                    }
                    if (left < 0) {
                        return 0
                    }
                }
                else -> {
                    if (left > 0) {
                        return Math.max(Math.min(this@StudyCardSlidingView.dragRange, left), 0)
                    }
                    if (left < 0) {
                        return Math.min(Math.max(-this@StudyCardSlidingView.dragRange, left), 0)
                    }
                }
            }
            // Reached only when left is 0.
            return left
        }

        override fun getViewHorizontalDragRange(child: View): Int {
            return this@StudyCardSlidingView.dragRange
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            this@StudyCardSlidingView.offsetX = left
            println("clampViewPositionHorizontal: left= ${this@StudyCardSlidingView.offsetX} , dx= $dx")
            // The helper moves only the captured child, so the other two are shifted by the same
            // dx to keep all three in step.
            if (changedView == this@StudyCardSlidingView.scrollingView) {
                this@StudyCardSlidingView.middleView!!.offsetLeftAndRight(dx)
                this@StudyCardSlidingView.rightView!!.offsetLeftAndRight(dx)
                this@StudyCardSlidingView.edgeDrawable.dragOffset = left
            }
            // At the cap both hints switch to the release text and the device vibrates once; below
            // it the hints show the unit texts and vibration is re-armed.
            if (this.isDragPastThreshold()) {
                this@StudyCardSlidingView.leftHintTxtView.text = this@StudyCardSlidingView.releaseAndSeeStr
                this@StudyCardSlidingView.rightHintTxtView.text = this@StudyCardSlidingView.releaseAndSeeStr
                if (this@StudyCardSlidingView.canVibrate) {
                    this@StudyCardSlidingView.vibratorHelper.vibrate2()
                    this@StudyCardSlidingView.canVibrate = false
                }
            } else {
                this@StudyCardSlidingView.leftHintTxtView.text = this@StudyCardSlidingView.previousUnitStr
                this@StudyCardSlidingView.rightHintTxtView.text = this@StudyCardSlidingView.nextUnitStr
                this@StudyCardSlidingView.canVibrate = true
            }
            this@StudyCardSlidingView.invalidate()
            this@StudyCardSlidingView.scrollListener?.onDragPositionChanged(left)
        }

        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            // Only child 0 can be dragged; touches that start on the other children are not
            // captured.
            return child === this@StudyCardSlidingView.scrollingView
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // Clears the direction lock so the next drag may go either way.
            this@StudyCardSlidingView.xDirection = 0
            // Velocity is ignored and only the final position decides: a negative offset calls
            // onSwipeLeft, and zero or positive calls onSwipeRight.
            if (this@StudyCardSlidingView.scrollListener != null && this.isDragPastThreshold()) {
                if (this@StudyCardSlidingView.offsetX < 0) {
                    this@StudyCardSlidingView.scrollListener?.onSwipeLeft()
                } else {
                    this@StudyCardSlidingView.scrollListener?.onSwipeRight()
                }
            }
            // Animates the card back to 0,0 whether or not a swipe fired; computeScroll drives the
            // animation.
            this@StudyCardSlidingView.dragHelper.settleCapturedViewAt(0, 0)
            this@StudyCardSlidingView.invalidate()
            this@StudyCardSlidingView.canVibrate = true
        }
    }

    init {
        // Sensitivity 0.5 makes the helper's touch slop twice the default, so a finger must move
        // further before a drag is captured.
        this.dragHelper = ViewDragHelper.create(this, 0.5f, DragHelperCallback())
        // Color 0 is fully transparent.
        setBackgroundColor(0)
    }
}

/*
 * Turns touch events into calls on a PathSink. Pinches become conicTo with the scale factor and
 * focus point. Drags past the touch slop become lineTo with the movement since the last point. A
 * fast enough release becomes quadTo with the last position and the negated velocity. onTouchEvent
 * passes each event first to a ScaleGestureDetector and then to a state machine keyed on the
 * masked action. That state machine tracks one active pointer, its last coordinates, a drag flag
 * and a VelocityTracker that lives from down until up or cancel.
 */
package com.midero.homeschool.imageprocess.ui

import android.content.Context
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.VelocityTracker
import android.view.ViewConfiguration
import shape.PathSink

class CustomGestureDetector(private val context: Context, val listener: PathSink) {
    private val minFlingVelocity: Float
    private val scaleDetector: ScaleGestureDetector
    private var velocityTracker: VelocityTracker? = null
    private var dragging = false
    private var lastX = 0f
    private var lastY = 0f
    /**
     * Index of the active pointer within the current event; it is re-resolved on down and on each
     * move because indices can differ between events.
     */
    private var pointerIndex = 0
    /**
     * -1 means no pointer has been recorded yet; the lookups then fall back to pointer id 0.
     */
    private var activePointerId = -1
    private val touchSlop: Float

    /**
     * Falls back to the first pointer's x when getX rejects pointerIndex, for example -1 from
     * findPointerIndex for an id that is not in the event.
     */
    private fun pointerX(motionEvent: MotionEvent): Float {
        val x: Float
        try {
            x = motionEvent.getX(pointerIndex)
        } catch (ex: Exception) {
            return motionEvent.x
        }
        return x
    }

    private fun pointerY(motionEvent: MotionEvent): Float {
        val y: Float
        try {
            y = motionEvent.getY(pointerIndex)
        } catch (ex: Exception) {
            return motionEvent.y
        }
        return y
    }

    init {
        val configuration = ViewConfiguration.get(context)
        minFlingVelocity = configuration.scaledMinimumFlingVelocity.toFloat()
        touchSlop = configuration.scaledTouchSlop.toFloat()
        val scaleDetectorListener = object : ScaleGestureDetector.OnScaleGestureListener {
            override fun onScaleBegin(scaleGestureDetector: ScaleGestureDetector): Boolean {
                return true
            }

            override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
                val scaleFactor = scaleGestureDetector.scaleFactor
                // A NaN or infinite factor returns false, so the detector does not treat the step
                // as consumed. A negative finite factor still returns true but is not forwarded.
                if (!java.lang.Float.isNaN(scaleFactor) && !java.lang.Float.isInfinite(scaleFactor)) {
                    if (scaleFactor >= 0) {
                        listener.conicTo(scaleFactor, scaleGestureDetector.focusX, scaleGestureDetector.focusY)
                    }
                    return true
                }
                return false
            }

            override fun onScaleEnd(scaleGestureDetector: ScaleGestureDetector) {}
        }
        scaleDetector = ScaleGestureDetector(context, scaleDetectorListener)
    }

    fun onTouchEvent(ev: MotionEvent): Boolean {
        try {
            // Every event reaches the scale detector first, so one move can emit both conicTo and
            // lineTo. An IllegalArgumentException from either path is swallowed, and the event is
            // still reported as handled.
            scaleDetector.onTouchEvent(ev)
            return handleTouchEvent(ev)
        } catch (arg: IllegalArgumentException) {
            return true
        }

    }

    private fun handleTouchEvent(motionEvent: MotionEvent): Boolean {
        // Masking with 255 drops the pointer-index bits. The cases 0, 1, 2, 6 and 3 are
        // ACTION_DOWN, UP, MOVE, POINTER_UP and CANCEL.
        when (motionEvent.action.and(255)) {
            0 -> {
                this.activePointerId = motionEvent.getPointerId(0)
                this.pointerIndex = motionEvent.findPointerIndex(if (activePointerId == -1) 0 else activePointerId)
                this.velocityTracker = VelocityTracker.obtain()
                if (velocityTracker != null) {
                    velocityTracker!!.addMovement(motionEvent)
                }
                // The down position becomes the reference for the slop test. Clearing dragging
                // makes each gesture cross the slop again.
                this.lastX = pointerX(motionEvent)
                this.lastY = pointerY(motionEvent)
                this.dragging = false
            }
            1 -> {
                // A fling is only considered for a gesture that became a drag; the tracker is
                // recycled either way.
                if (this.dragging && this.velocityTracker != null) {
                    this.lastX = pointerX(motionEvent)
                    this.lastY = pointerY(motionEvent)
                    this.velocityTracker!!.addMovement(motionEvent)
                    // Velocity is in pixels per second. With vX=-1200, vY=300 and a minimum of
                    // 150, the larger magnitude 1200 passes, and quadTo(lastX, lastY, 1200, -300)
                    // is sent.
                    this.velocityTracker!!.computeCurrentVelocity(1000)
                    val vX = this.velocityTracker!!.xVelocity
                    val vY = this.velocityTracker!!.yVelocity
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= this.minFlingVelocity) {
                        this.listener.quadTo(this.lastX, this.lastY, -vX, -vY)
                    }
                }
                if (this.velocityTracker != null) {
                    this.velocityTracker!!.recycle()
                    this.velocityTracker = null
                }
            }
            2 -> {
                this.pointerIndex = motionEvent.findPointerIndex(if (activePointerId == -1) 0 else activePointerId)
                val x = pointerX(motionEvent)
                val y = pointerY(motionEvent)
                val dx = x - this.lastX
                val dy = y - this.lastY
                if (!dragging) {
                    // Until dragging starts, lastX/lastY stay at the down point, so the distance
                    // is cumulative: dx=3, dy=4 gives 5 and starts a drag if touchSlop is at most
                    // 5. After that, lastX/lastY follow each move, so lineTo gets per-event
                    // deltas.
                    this.dragging = Math.sqrt((dx * dx).toDouble() + dy * dy) >= this.touchSlop.toDouble()
                }
                if (this.dragging) {
                    this.listener.lineTo(dx, dy)
                    this.lastX = x
                    this.lastY = y
                    if (this.velocityTracker != null) {
                        this.velocityTracker!!.addMovement(motionEvent)
                    }
                }
            }
            6 -> {
                // If the lifted pointer is the active one, tracking moves to the other of the
                // first two pointers. lastX/lastY jump to that pointer's position, so the next
                // move does not produce a large delta.
                val pointerIndex = getPointerIndex(motionEvent.action)
                if (motionEvent.getPointerId(pointerIndex) == this.activePointerId) {
                    val newPointerIndex = if (pointerIndex == 0) 1 else 0
                    this.activePointerId = motionEvent.getPointerId(newPointerIndex)
                    this.lastX = motionEvent.getX(newPointerIndex)
                    this.lastY = motionEvent.getY(newPointerIndex)
                }
            }
            // Cancel discards the tracker without any fling.
            3 -> if (this.velocityTracker != null) {
                this.velocityTracker!!.recycle()
                this.velocityTracker = null
            }
        }

        return true
    }

    companion object {
        /**
         * Reads the pointer index from bits 8 to 15 of the action; 0x0106 gives 1.
         */
        fun getPointerIndex(action: Int): Int {
            return (action and '\uff00'.toInt()) shr 8
        }
    }
}

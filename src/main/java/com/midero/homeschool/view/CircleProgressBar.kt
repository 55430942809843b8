/*
 * Draws a fixed-size circular progress ring: a full track in the secondary color and, over it, an
 * arc running clockwise from twelve o'clock in the progress color. The init block reads the
 * radius, stroke width and both colors from XML attributes and derives the size and the inset arc
 * rect once, and draw reuses them. setMaxProgress must be called before setCurProgress, which
 * turns the ratio into sweepAngle and redraws.
 */
package com.midero.homeschool.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.midero.homeschool.R
import com.midero.homeschool.util.dpToPx
import com.midero.homeschool.util.dpToPxF

class CircleProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {
    private val paint: Paint
    private var progressColor: Int = 0
    private var progressColorAlpha: Int = 0
    private var progressSecondaryColor: Int = 0
    private var progressSecondaryColorAlpha: Int = 0
    private val circleRect: RectF = RectF()
    private val offset: Int// 中心点偏移
    private var radius: Int = 0
    private var strokeWidth: Float = 0f
    private var size: Int = 0
    private var sweepAngle: Float = 0f

    /**
     * -1 marks an unset maximum, and setCurProgress throws while it remains so.
     */
    private var maxProgress: Int = -1

    init {
        paint = Paint()
        offset = context.dpToPx(1f)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar)
        try {
            radius = typedArray.getDimensionPixelSize(R.styleable.CircleProgressBar_radius, context.dpToPx(50f))
            strokeWidth = typedArray.getDimension(R.styleable.CircleProgressBar_stroke_width, context.dpToPxF(10f))
            setCircleProgressColor(
                typedArray.getColor(
                    R.styleable.CircleProgressBar_circle_progress_color, context.resources.getColor(R.color.colorAccent)
                )
            )
            setCircleProgressSecondaryColor(typedArray.getColor(R.styleable.CircleProgressBar_circle_progress_secondary_color, context.resources.getColor(R.color.background_gray)))

        } finally {
            typedArray.recycle()

        }
        // Side length in pixels: the diameter plus one offset margin on each side.
        size = (radius + offset) * 2
        // The stroke is centered on the arc path, so the path radius shrinks by half the stroke to
        // keep the ring within radius; with 50 dp and 10 dp the arc runs on a 45 dp radius.
        val tempRadius: Float = radius - strokeWidth / 2
        circleRect.top = radius + offset - tempRadius
        circleRect.left = radius + offset - tempRadius
        circleRect.bottom = radius + offset + tempRadius
        circleRect.right = radius + offset + tempRadius
        paint.isAntiAlias = true
        paint.strokeWidth = strokeWidth
        paint.style = Paint.Style.STROKE
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        paint.alpha = progressSecondaryColorAlpha
        paint.color = progressSecondaryColor
        paint.strokeCap = Paint.Cap.SQUARE
        canvas.drawArc(circleRect, -90f, 360f, false, paint)
        paint.alpha = progressColorAlpha
        paint.color = progressColor
        paint.strokeCap = Paint.Cap.ROUND
        // Drawn over the track, so only the part past sweepAngle still shows the secondary color.
        canvas.drawArc(circleRect, -90f, sweepAngle, false, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Replaces whatever the parent's measure specs allowed with the fixed size computed in
        // init.
        setMeasuredDimension(size, size)
    }

    fun setCircleProgressColor(color: Int) {
        progressColor = color
        progressColorAlpha = Color.alpha(color)
        invalidate()
    }

    fun setCircleProgressSecondaryColor(color: Int) {
        progressSecondaryColor = color
        progressSecondaryColorAlpha = Color.alpha(color)
        invalidate()
    }

    fun setCurProgress(curProgress: Int) {
        if(-1 == maxProgress) {
            throw RuntimeException("Must set maxProgress")
        } else {
            // Fraction of the maximum times 360 degrees; 25 of 100 gives 90, a quarter ring, and
            // values above the maximum sweep past a full circle.
            this.sweepAngle = (curProgress.toFloat() / maxProgress) * 360
            invalidate()
        }
    }

    fun setMaxProgress(maxProgress: Int) {
        // Does not redraw or rescale the current arc; the new maximum only affects later
        // setCurProgress calls.
        this.maxProgress = maxProgress
    }
}

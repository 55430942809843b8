/*
 * Shows progress as a ring: a full circle in a secondary color, with an arc in the progress color
 * drawn clockwise over it from 12 o'clock. The radius, stroke width and both colors come from XML
 * attributes, and init derives a fixed view size and the arc rectangle from them. Callers must set
 * the maximum before any progress update, which turns the value into a sweep angle and redraws.
 */
package com.midero.toolkit.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.midero.toolkit.R
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.util.dpToPxFloat

class CircleProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {
    private val paint: Paint = Paint()
    private val arcRect = RectF()
    private val padding: Int = dpToPx(context, 1f)
    private var radius = 0  // 圆半径
    private var strokeWidth = 0f  // 线的宽度
    private var sweepAngle = 0f  // 角度
    private var progressColor = 0
    private var progressAlpha = 0  // 颜色的不透明度
    private var secondaryColor = 0
    private var secondaryAlpha = 0
    private var maxProgress = -1  // 需要初始化,-1表示未初始化
    private var size = 0 // 视图的最终大小

    init {
        val a = getContext().obtainStyledAttributes(
            attrs, R.styleable.CircleProgressBar)
        try {
            radius = a.getDimensionPixelSize(R.styleable.CircleProgressBar_radius, dpToPx(context,50f))
            strokeWidth = a.getDimension(R.styleable.CircleProgressBar_strokeWidth, dpToPxFloat(context, 10f))
            setCircleProgressColor(a.getColor(R.styleable.CircleProgressBar_progressColor, Color.parseColor("#FFB843")))
            setCircleProgressSecondaryColor(a.getColor(R.styleable.CircleProgressBar_progressSecondaryColor, Color.parseColor("#F4F4F3")))
        } finally {
            a.recycle()
        }
        // Example: radius 150, strokeWidth 30 and padding 3 give size 306. The arc radius is 135,
        // so arcRect spans 18 to 288, and the 30-px stroke covers 3 to 303, leaving the padding on
        // each side.
        size = 2 * (radius + padding)
        val pgRadius = radius - strokeWidth/2
        arcRect.left = size / 2.0f - pgRadius
        arcRect.top = size / 2.0f - pgRadius
        arcRect.right = size / 2.0f + pgRadius
        arcRect.bottom = size / 2.0f + pgRadius
        paint.isAntiAlias = true
        paint.strokeWidth = strokeWidth
        paint.style = Paint.Style.STROKE // 空心的圆环
    }

    /**
     * 画圆环
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        /*
            先画完整的secondary圆环，再在其上画progress圆弧
         */
        paint.alpha = secondaryAlpha
        paint.color = secondaryColor
        paint.strokeCap = Paint.Cap.SQUARE
        canvas.drawArc(arcRect, -90f, 360f, false, paint)

        paint.alpha = progressAlpha
        paint.color = progressColor
        paint.strokeCap = Paint.Cap.ROUND // 首尾圆角
        canvas.drawArc(arcRect, -90f, sweepAngle, false, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Ignores the parent's measure specs: the view is always size by size pixels, fixed at
        // construction.
        setMeasuredDimension(size, size)
    }


    /**
     * 修改progress颜色
     * @param progressColor 16进制颜色值
     */
    fun setCircleProgressColor(progressColor: Int) {
        this.progressColor = progressColor
        // The alpha is kept apart from the color and taken from the color's top byte.
        this.progressAlpha = Color.alpha(progressColor)
        invalidate()
    }

    /**
     * 修改secondary颜色
     * @param secondaryColor 16进制颜色值
     */
    fun setCircleProgressSecondaryColor(secondaryColor: Int) {
        this.secondaryColor = secondaryColor
        this.secondaryAlpha = Color.alpha(secondaryColor)
        invalidate()
    }

    /**
     * 更新当前进度
     * @param progress 当前进度
     */
    fun setCurProgress(progress: Int) {
        if (-1 == maxProgress) throw RuntimeException("Must set maxProgress")
        // Example: progress 25 with max 100 gives 90 degrees. Progress above max yields more than
        // 360 degrees, which drawArc renders as a full ring.
        sweepAngle = progress.toFloat() / maxProgress * 360f
        invalidate()
    }

    /**
     * 设置最大进度
     * @param max 最大进度
     */
    fun setMaxProgress(max: Int) {
        // Doesn't redraw or rescale the current arc; the new maximum takes effect on the next
        // setCurProgress.
        maxProgress = max
    }
}

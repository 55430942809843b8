/*
 * Image view that draws a small colored label with centered text over its top-left corner. The
 * label is a fixed 60×20dp rectangle at the origin; setLTFlagColor sets the fill paint, and
 * setLTFlagTxt sets the text read on the next draw.
 */
package com.midero.homeschool.main.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import com.midero.homeschool.R
import com.midero.homeschool.view.AdmireImageView
import com.midero.toolkit.util.dpToPxFloat
import com.midero.toolkit.util.spToPx

class ExcitingActivitiesCoverView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AdmireImageView(context, attrs, defStyleAttr) {
    var ltFlagColor = 0
    var ltFlagTxt = ""

    val flagRectF = RectF(
        0f, 0f,
        dpToPxFloat(context, 60f), dpToPxFloat(context, 20f)
    )
    /**
     * Used both as the view's corner radius and as the label's corner radius.
     */
    val flagRadius = context.resources.getDimension(R.dimen.cornerRadiusPrimary_15dp)
    val paint = Paint()
    val txtPaint = Paint()

    init {
        setCornersRadius(
            flagRadius,
            flagRadius, 0f, 0f
        )
        paint.isAntiAlias = true
        txtPaint.apply {
            isAntiAlias = true
            color = Color.WHITE
            textSize = context.spToPx(11f).toFloat()
            textAlign = Paint.Align.LEFT
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 绘制
        // 平滑过度处理
        canvas.drawRoundRect(flagRectF, flagRadius, flagRadius, paint)
        // Fills the bottom-left quarter of the label; with left at 0, bottom/2 and right/2 are the
        // midpoints, so that corner becomes square.
        canvas.drawRect(
            flagRectF.left,
            flagRectF.bottom / 2,
            flagRectF.right / 2,
            flagRectF.bottom,
            paint
        )
        // Fills the top-right quarter, so only the top-left and bottom-right corners stay rounded.
        canvas.drawRect(
            flagRectF.right / 2,
            flagRectF.top,
            flagRectF.right,
            flagRectF.bottom / 2,
            paint
        )

        // Horizontal centering: with right 60dp and text 40dp wide, x is 10dp.
        val x = (flagRectF.right - txtPaint.measureText(ltFlagTxt)) / 2
        val fontMetrics: Paint.FontMetrics = txtPaint.fontMetrics
        // Vertical placement from font metrics: for height 20, ascent -10, descent 3 and bottom
        // 3.5, (20-3-10)/2 is 3.5, so the baseline is at 20-3.5-3.5 = 13.
        val y =
            flagRectF.bottom - ((flagRectF.bottom - fontMetrics.descent + fontMetrics.ascent) / 2) - fontMetrics.bottom; //基线中间点的y轴计算公式
        canvas.drawText(ltFlagTxt, x, y, txtPaint)
    }

    fun setLTFlagColor(color: Int) {
        ltFlagColor = color
        paint.color = color
    }

    fun setLTFlagTxt(txt: String) {
        ltFlagTxt = txt
    }
}

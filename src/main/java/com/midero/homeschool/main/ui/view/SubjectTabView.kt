/*
 * A pager tab title that draws its own text with a private TextPaint instead of through TextView's
 * rendering. Selecting the tab switches the paint to a bold large size, deselecting switches it
 * back to a plain small size, and onEnter and onLeave blend the color between the normal and
 * selected colors as the pager moves. setTextSize is called with each paint size change so the
 * view measures at the size being drawn. onDraw places the text at x 0 on a baseline offset from
 * the vertical center.
 */
package com.midero.homeschool.main.ui.view

import android.content.Context
import android.graphics.Canvas
import android.text.TextPaint
import android.util.TypedValue
import android.view.Gravity

import com.midero.homeschool.R
import com.midero.homeschool.util.bindColor
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.util.spToPxFloat

import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class SubjectTabView constructor(val ctx: Context): SimplePagerTitleView(ctx) {
    private val fontColorPrimary by bindColor(R.color.font_color_primary)
    private val fontColorSecondary by bindColor(R.color.font_color_secondary)
    /**
     * Both sizes are pixel values converted from 25sp and 18sp.
     */
    private val bigTxtSize by lazy { ctx.spToPxFloat(25f) }
    private val smallTxtSize by lazy { ctx.spToPxFloat(18f) }
    private val textPaint = TextPaint()
    // Distance from the vertical center down to the text baseline, measured at the big size
    private var baselineOffset = 0f
    init {
        textPaint.isAntiAlias = true
        textPaint.textSize = bigTxtSize
        val fontMetrics = textPaint.fontMetrics
        // With sample metrics top -30 and bottom 8 this gives 38/2 - 8 = 11, so the line box is
        // centered on height/2; it is never recomputed, so small text also uses the large-size
        // offset.
        baselineOffset = (fontMetrics.bottom - fontMetrics.top)/2 - fontMetrics.bottom
        setNormalColor(fontColorSecondary.toInt())
        setSelectedColor(fontColorPrimary.toInt())
        // 20dp of right padding widens the tab, though onDraw itself ignores padding.
        setPadding(0, 0, ctx.dpToPx(20f), 0)
        this.gravity = Gravity.CENTER_VERTICAL
        textPaint.textSize = smallTxtSize
        setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTxtSize)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        textPaint.isFakeBoldText = false
        textPaint.textSize = smallTxtSize
        setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTxtSize)
    }

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        // A leavePercent of 0 keeps the selected color, and 1 reaches the normal color.
        textPaint.color = ArgbEvaluatorHolder.eval(leavePercent, selectedColor, normalColor)
        invalidate()
    }

    override fun onSelected(index: Int, totalCount: Int) {
        textPaint.isFakeBoldText = true
        textPaint.textSize = bigTxtSize
        setTextSize(TypedValue.COMPLEX_UNIT_PX, bigTxtSize)
    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        // Same color call as onLeave with its last two arguments swapped.
        textPaint.color = ArgbEvaluatorHolder.eval(enterPercent, normalColor, selectedColor)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        var baseLineY = (height.toFloat()) / 2 + baselineOffset
        // Text is drawn at x 0 regardless of gravity, and super.onDraw is never called, so
        // TextView's own text drawing does not appear.
        canvas.drawText(this.text?.toString() ?: "", 0f, baseLineY, textPaint)
    }

}

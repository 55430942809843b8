/*
 * Fills a dark, mostly opaque board shape over the whole canvas, with its outline taken from the
 * CameraReferLineView path builders. The paint is set up once in init and is the only state;
 * setAlpha changes just that paint. The orientation picks the builder on every draw, and
 * boardHeight and the 15dp corner radius go in unchanged.
 */
package com.midero.homeschool.imageprocess.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

import com.midero.toolkit.util.dpToPxFloat

/**
 * orientation is the rotation in degrees: 0 draws the board path, 90 the refer path.
 */
class BlackBoardDrawable(val ctx: Context, private val boardHeight: Float = 0f
    ,private val orientation:Int = 0) : Drawable() {
    companion object {
        /**
         * Alpha 210 of 255 lets a little of what is underneath show through the black.
         */
        val backgroundColor = Color.argb(210, 0, 0, 0)
    }

    private val paint = Paint()

    /**
     * Converted from dp once, on first access, which happens in the first draw call.
     */
    val radius by lazy { ctx.dpToPxFloat(15f) }

    init {
        paint.isAntiAlias = true
        paint.color = backgroundColor
        // A later setAlpha call replaces this 210 value for every following draw.
        paint.alpha = Color.alpha(backgroundColor)
        paint.style = Paint.Style.FILL
    }

    override fun draw(canvas: Canvas) {
        // The size comes from the canvas rather than from getBounds(), so the path spans the whole
        // canvas it is drawn into.
        val width = canvas.width.toFloat()
        val height = canvas.height.toFloat()
        // Any orientation other than 0 or 90 draws nothing.
        if(orientation == 0){
            canvas.drawPath(CameraReferLineView.buildBoardPath(width,height,boardHeight,radius),paint)
        }
        else if(90 == orientation){
            canvas.drawPath(CameraReferLineView.buildSideBoardPath(width,height,boardHeight,radius),paint)
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    @SuppressLint("WrongConstant")
    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
    }
}

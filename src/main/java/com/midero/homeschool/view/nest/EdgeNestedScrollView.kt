/*
 * Scroll view that draws a shadow bitmap across the top of the visible area while scrolled down
 * from the top, and across the bottom while more content lies below. The bitmap is decoded in
 * init, recycled and dropped on detach, and decoded again on attach. onSizeChanged builds two
 * matrices that stretch the bitmap to the view width, with the top one mirrored vertically. draw
 * reads the scroll range through reflection on NestedScrollView and positions both shadows from
 * scrollY.
 */
package com.midero.homeschool.view.nest

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import androidx.core.widget.NestedScrollView

import com.midero.homeschool.R

import java.lang.reflect.InvocationTargetException

/**
 * @description 一个带上下边缘阴影提示的nestedScrollView
 */

class EdgeNestedScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NestedScrollView(context, attrs, defStyleAttr) {


    /**
     * When this is null or recycled, draw skips both shadows.
     */
    private var shadowBitmap: Bitmap? = null
    private val shadowPaint: Paint
    private val topMatrix: Matrix
    private val bottomMatrix: Matrix
    private var viewWidth: Int = 0

    val scrollRange: Int
        get() {
            // Stays 0 if the reflective call fails, which also hides the bottom shadow.
            var scrollRange = 0
            try {
                // Calls the private scroll range method of NestedScrollView through reflection.
                val getScrollRangeMethod = NestedScrollView::class.java.getDeclaredMethod("getScrollRange")
                getScrollRangeMethod.setAccessible(true)
                val scrollRangeObject = getScrollRangeMethod.invoke(this)
                scrollRange = scrollRangeObject as Int
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }

            return scrollRange
        }

    init {

        shadowBitmap = BitmapFactory.decodeResource(resources, R.mipmap.tab_bar_shadow)
        shadowPaint = Paint()
        shadowPaint.isAntiAlias = true
        topMatrix = Matrix()
        bottomMatrix = Matrix()

        // Disables the overscroll glow at the edges.
        overScrollMode = View.OVER_SCROLL_NEVER
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        val scrollY = getScrollY()
        val scrollRange = scrollRange
        val visibleRect = Rect()
        getLocalVisibleRect(visibleRect)
        val bitmap = shadowBitmap
        if (bitmap == null || bitmap.isRecycled()) {
            return
        }
        canvas.save()
        if (scrollY > 0) {
            // The canvas is in content coordinates, so moving down by scrollY puts the shadow at
            // the top of the visible area.
            canvas.translate(paddingLeft.toFloat(), Math.max(0, scrollY).toFloat())
            canvas.drawBitmap(bitmap, topMatrix, shadowPaint)
        }
        canvas.restore()

        canvas.save()
        // With scrollY 300, a visible height of 1000 and a bitmap 20 pixels high, the shadow is
        // drawn at y 1280, so its bottom edge meets the visible bottom.
        if (scrollY < scrollRange && scrollRange != 0) {
            canvas.translate(paddingLeft.toFloat(), (Math.max(0, scrollY) + visibleRect.height() - bitmap.height).toFloat())
            canvas.drawBitmap(bitmap, bottomMatrix, shadowPaint)
        }
        canvas.restore()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (shadowBitmap == null) {
            shadowBitmap = BitmapFactory.decodeResource(resources, R.mipmap.tab_bar_shadow)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        val bitmap = shadowBitmap
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle()
        }
        // onAttachedToWindow decodes the bitmap again, so shadows are painted after a reattach.
        shadowBitmap = null
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        // A width of 1080 and a bitmap 540 pixels wide give a scale of 2.
        val scale = viewWidth.toFloat() / shadowBitmap!!.getWidth()
        topMatrix.setTranslate(0f, 0f)
        // A y scale of -1 about half the bitmap height mirrors it within its own band, so the top
        // shadow is upside down relative to the bottom one.
        topMatrix.postScale(scale, -1f, 0f, shadowBitmap!!.getHeight() / 2.toFloat())

        bottomMatrix.setTranslate(0f, 0f)
        bottomMatrix.postScale(scale, 1f, 0f, shadowBitmap!!.getHeight() / 2.toFloat())
    }
}

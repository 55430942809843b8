/*
 * Draws the face of an on-screen keyboard key. KeyFaceDrawable paints a blurred shadow and a
 * rounded face on the same rectangle, then optionally an icon scaled to the face height and
 * centered horizontally. Its builder-style setters return the same instance, so a caller such as
 * KeyView can chain face color, inset and icon, and setBounds turns the view bounds into the
 * drawing rectangle. The outer class holds the fallback colors KeyView uses for its normal and
 * pressed faces.
 */
package com.midero.homeschool.oralcalculation.ui.view

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.util.dpToPxFloat

class KeyDrawable : StateListDrawable() {
    companion object {
        val KEY_COLOR = Color.parseColor("#F5F5F4")
        /**
         * KeyView falls back to this for the pressed face color, not for the shadow.
         */
        val KEY_SHADOW_COLOR = Color.parseColor("#E5EEEEED")
    }

    /**
     * The constructor color goes only to the shadow paint; the face color must be set with
     * setFaceColor.
     */
    class KeyFaceDrawable(ctx: Context, color: Int) : Drawable() {
        private val resources = ctx.resources

        private val facePaint = Paint()
        private val shadowPaint = Paint()
        /**
         * Gap in pixels between the face's top and bottom edges and the icon.
         */
        private val padding = ctx.dpToPx(5f)
        private val radius = ctx.dpToPx(40f).toFloat()
        /**
         * Extra shrink on every side, added to inset, which leaves room for the outer blur.
         */
        private val margin = ctx.dpToPx(3f).toFloat()

        private var iconRes = 0
        private var inset = 0
        /**
         * Null until setBounds runs, and draw dereferences it with !!, so the drawable must be
         * bounded before it is drawn.
         */
        private var bounds: RectF? = null

        init {
            facePaint.apply {
                isAntiAlias = true
                style = Paint.Style.FILL
            }
            shadowPaint.color = color
            shadowPaint.style = Paint.Style.FILL
            shadowPaint.maskFilter = BlurMaskFilter(ctx.dpToPxFloat(3f), BlurMaskFilter.Blur.OUTER)
        }

        fun setFaceColor(@ColorInt color: Int): KeyFaceDrawable {
            facePaint.setColor(color)
            return this
        }

        fun setIconRes(@DrawableRes iconRes: Int): KeyFaceDrawable {
            this.iconRes = iconRes
            return this
        }

        /**
         * Only setBounds reads this, so a new inset takes effect at the next setBounds call.
         */
        fun setInset(inset: Int): KeyFaceDrawable {
            this.inset = inset
            return this
        }

        override fun setAlpha(alpha: Int) {

        }

        override fun setColorFilter(colorFilter: ColorFilter?) {

        }

        override fun getOpacity(): Int {
            return PixelFormat.TRANSLUCENT
        }

        /**
         * BlurMaskFilter OUTER draws only outside the shape, so the shadow shows as a rim around
         * the face painted over it. The icon height is the face height minus twice the padding,
         * and its width keeps the bitmap's ratio. Example at margin 3px and inset 0: bounds
         * 0,0,100,60 give a face from 3,3 to 97,57, and a 20x20 bitmap with padding 5 becomes
         * 44x44 at left 3 + (94 − 44) / 2 = 28, top 8.
         */
        override fun draw(canvas: Canvas) {
            canvas.drawRoundRect(bounds!!, radius, radius, shadowPaint)
            canvas.drawRoundRect(bounds!!, radius, radius, facePaint)
            // An iconRes of 0 means no icon is drawn.
            if (iconRes > 0) {
                val bmp = BitmapFactory.decodeResource(resources, iconRes)
                val iconHeight = bounds!!.height() - padding * 2
                val iconWidth = iconHeight / bmp.height * bmp.width
                val top = (bounds!!.top + padding).toInt()
                val left = (bounds!!.left + (bounds!!.width() - iconWidth) / 2).toInt()

                canvas.drawBitmap(
                    bmp,
                    Rect(0, 0, bmp.width, bmp.height),
                    Rect(
                        left,
                        top,
                        (left + iconWidth).toInt(),
                        (top + iconHeight).toInt()
                    ),
                    null
                )
                // Each draw decodes its own bitmap, so recycling it here frees it before the next
                // draw decodes again.
                bmp.recycle()
            }
        }

        /**
         * Shrinks the view bounds by inset + margin on every side to get the rectangle that draw
         * paints.
         */
        override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
            super.setBounds(left, top, right, bottom)
            bounds =
                RectF(left + inset + margin, top + inset + margin, right - inset - margin, bottom - inset - margin)
        }

    }

}

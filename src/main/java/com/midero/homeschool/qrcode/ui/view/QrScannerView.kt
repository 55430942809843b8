/*
 * Replaces the scanner library's default view finder with one that draws a rounded cutout, rounded
 * corner arcs and a moving laser line. createViewFinderView configures colours and sizes on a
 * QrViewFinderView and schedules its laser animation one second later. From then on the animator
 * writes laserCurrentPosition and requests redraws, and drawLaser paints the line at that
 * position. Every coordinate comes from framingRect, so startLaserAnimation retries every two
 * seconds until it exists.
 */
package com.midero.homeschool.qrcode.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import me.dm7.barcodescanner.core.IViewFinder
import me.dm7.barcodescanner.core.ViewFinderView
import me.dm7.barcodescanner.zxing.ZXingScannerView

class QrScannerView(
    context: Context,
    attrs: AttributeSet?
) : ZXingScannerView(context, attrs) {

    override fun createViewFinderView(context: Context): IViewFinder {
        val customViewFinderView = QrViewFinderView(context)
        customViewFinderView.apply {
            // Border and laser share one colour over a semi-transparent black mask. The border
            // widths and corner radii set here are replaced at draw time by the fixed values in
            // drawViewFinderMask and drawViewFinderBorder.
            setBorderColor(Color.parseColor("#FFB843"))
            setLaserColor(Color.parseColor("#FFB843"))
            setLaserEnabled(true)
            setBorderStrokeWidth(10)
            setBorderLineLength(60)
            setMaskColor(Color.parseColor("#60000000"))
            setBorderCornerRounded(true)
            setBorderCornerRadius(0)
            setSquareViewFinder(true)
            setViewFinderOffset(0)
        }

        // Delays the first start by 1000 ms; if framingRect is still null then,
        // startLaserAnimation reschedules itself.
        customViewFinderView.postDelayed(
            {
                customViewFinderView.startLaserAnimation()
            },
            1000
        )
        return customViewFinderView
    }

    class QrViewFinderView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
    ) : ViewFinderView(context, attrs) {

        // 激光当前位置
        var laserCurrentPosition = 0f
        var scannerAlpha = 0
        /**
         * Holds at most one animator, so a restart cancels the previous one and window attach and
         * detach can start or cancel it.
         */
        private var laserAnimator: ValueAnimator? = null

        /**
         * Renders this view on a software layer, which the CLEAR xfermode in drawViewFinderMask
         * draws into.
         */
        init {
            // 设置软件渲染
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        /**
         * Fills the whole canvas with the mask paint, then draws the framing rect with CLEAR to
         * erase a hole with 80-pixel corner radii, leaving that area transparent. The xfermode is
         * reset afterwards because the same paint is used again on every frame.
         */
        override fun drawViewFinderMask(canvas: Canvas?) {
            // 绘制扫描区域外的遮罩（半透明黑色）
            canvas?.drawRect(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), mFinderMaskPaint)
            // 绘制圆角扫描区域，使用PorterDuff.Mode.CLEAR清除中间部分
            mFinderMaskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            canvas?.drawRoundRect(
                RectF(framingRect),
                80f,
                80f,
                mFinderMaskPaint
            )
            mFinderMaskPaint.xfermode = null
        }

        override fun drawViewFinderBorder(canvas: Canvas?) {
            // 绘制边框线
            val left = framingRect.left
            val top = framingRect.top
            val right = framingRect.right
            val bottom = framingRect.bottom
            val originalStrokeWidth = mBorderPaint.strokeWidth

            // 绘制完整的圆角边框
            mBorderPaint.strokeWidth = 1.5f
            // The thin 1.5-wide outline uses a radius of 85, the same value as cornerRadius for
            // the thick arcs below.
            canvas?.drawRoundRect(
                RectF(framingRect),
                85f,
                85f,
                mBorderPaint
            )

            // 绘制四个角的清晰边框
            mBorderPaint.strokeWidth = 15f
            // Round caps soften the ends of each thick corner arc.
            mBorderPaint.strokeCap = Paint.Cap.ROUND

            // Start angles 180, -90, 90 and 360 begin at the left, top, bottom and right of each
            // box. Each arc sweeps 85 degrees clockwise, so it covers its quarter of the corner
            // and stops 5 degrees short.
            val cornerRadius = 85f
            val padding = 6f // 稍微向内缩进
            // Each arc's box spans from padding to cornerSize, for example 6 to 176, giving a
            // width of 170. That is a circle of radius 85 inset 6 pixels from the frame corner.
            val cornerSize = padding + cornerRadius * 2

            // 左上角圆弧 - 顺时针绘制
            canvas?.drawArc(
                RectF(
                    left + padding,
                    top + padding,
                    left + cornerSize,
                    top + cornerSize
                ),
                180f,
                85f,
                false,
                mBorderPaint
            )

            // 右上角圆弧 - 顺时针绘制
            canvas?.drawArc(
                RectF(
                    right - cornerSize,
                    top + padding,
                    right - padding,
                    top + cornerSize
                ),
                -90f,
                85f,
                false,
                mBorderPaint
            )

            // 左下角圆弧 - 顺时针绘制
            canvas?.drawArc(
                RectF(
                    left + padding,
                    bottom - cornerSize,
                    left + cornerSize,
                    bottom - padding
                ),
                90f,
                85f,
                false,
                mBorderPaint
            )

            // 右下角圆弧 - 顺时针绘制
            canvas?.drawArc(
                RectF(
                    right - cornerSize,
                    bottom - cornerSize,
                    right - padding,
                    bottom - padding
                ),
                360f,
                85f,
                false,
                mBorderPaint
            )
        }

        /**
         * Draws a 5-pixel-high bar inset 40 pixels from each side of the frame. Until the animator
         * writes a value, 0 is treated as unset and the bar is placed 40 below the frame top.
         */
        override fun drawLaser(canvas: Canvas?) {
            val frame = framingRect
            val middle = frame.height() / 2

            // 计算扫描线动画的当前位置
            if (laserCurrentPosition == 0f) {
                // 初始位置为顶部
                laserCurrentPosition = frame.top.toFloat() + 40
            }

            canvas?.drawRect(
                frame.left + 40f,
                laserCurrentPosition,
                frame.right - 40f,
                laserCurrentPosition + 5,
                mLaserPaint
            )
        }

        /**
         * When framingRect is null, it only reschedules itself after 2000 ms. Otherwise it cancels
         * any earlier animator and animates from 40 below the frame top to 40 above its bottom in
         * 4000 ms, reversing forever, so one down-and-up pass takes 8000 ms. Each update stores
         * the value and calls postInvalidate.
         */
        fun startLaserAnimation() {
            if (framingRect == null) {
                // 如果framingRect还未初始化，延迟启动动画
                postDelayed({
                    startLaserAnimation()
                }, 2000) // 延迟2000ms后重试
                return
            }

            laserAnimator?.cancel()
            val animator = ValueAnimator.ofFloat(
                framingRect.top.toFloat() + 40,
                framingRect.bottom.toFloat() - 40
            )
            animator.duration = 4000 // 扫描动画的持续时间
            animator.repeatCount = ValueAnimator.INFINITE // 无限重复
            animator.repeatMode = ValueAnimator.REVERSE // 反向重复

            animator.addUpdateListener { animation ->
                laserCurrentPosition = animation.animatedValue as Float
                postInvalidate() // 更新视图
            }

            animator.start()
            laserAnimator = animator
        }

        /**
         * Starts an animator that exists but is not running; before startLaserAnimation has run
         * there is none, so nothing happens here.
         */
        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            laserAnimator?.let { if (!it.isStarted) it.start() }
        }

        /**
         * Cancels the animator so its listener stops updating a detached view. The animator is
         * kept, so onAttachedToWindow can start it again.
         */
        override fun onDetachedFromWindow() {
            laserAnimator?.cancel()
            super.onDetachedFromWindow()
        }
    }

}

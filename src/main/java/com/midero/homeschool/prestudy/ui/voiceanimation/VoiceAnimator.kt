package com.midero.homeschool.prestudy.ui.voiceanimation

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A volume meter of vertical bars. value is the loudness in bars (0 to BAR_COUNT); in ANIMATION
 * mode the bars grow and shrink smoothly toward it, in STATIC mode they jump.
 */
class VoiceAnimator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    enum class AnimationMode {
        ANIMATION, STATIC
    }

    var animationMode = AnimationMode.STATIC

    var value: Float = 0f
        set(v) {
            field = v.coerceIn(0f, BAR_COUNT.toFloat())
            if (animationMode == AnimationMode.ANIMATION) {
                animator?.cancel()
                animator = ValueAnimator.ofFloat(shown, field).apply {
                    duration = 150
                    addUpdateListener {
                        shown = it.animatedValue as Float
                        invalidate()
                    }
                    start()
                }
            } else {
                shown = field
                invalidate()
            }
        }

    private var shown = 0f
    private var animator: ValueAnimator? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF8E00") }
    private val rect = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val slot = width / (BAR_COUNT * 2f - 1)
        for (i in 0 until BAR_COUNT) {
            // Each bar is lit by the part of the value that reaches it; an unlit bar keeps a stub.
            val fill = (shown - i).coerceIn(0f, 1f)
            val barHeight = height * (0.2f + 0.8f * fill * (i + 1) / BAR_COUNT)
            val left = i * 2 * slot
            rect.set(left, (height - barHeight) / 2f, left + slot, (height + barHeight) / 2f)
            paint.alpha = if (fill > 0f) 255 else 80
            canvas.drawRoundRect(rect, slot / 2, slot / 2, paint)
        }
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    companion object {
        private const val BAR_COUNT = 5
    }
}

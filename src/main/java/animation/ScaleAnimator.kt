/*
 * Runs scale animations on a View that change SCALE_X and SCALE_Y together. startPulse repeats
 * forever and returns its AnimatorSet so the caller can cancel it. playBounce runs once, shrinking
 * to half size and growing back.
 */
package animation

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

object ScaleAnimator {
    fun startPulse(
        view: View,
        startScale: Float = 1.0f,
        endScale: Float = 1.1f,
        animListener: AnimationListener? = null,
    ): Animator {
        val scaleAnimX =
            ObjectAnimator.ofFloat(view, View.SCALE_X, startScale, endScale).apply {
                // Each child repeats without end and reverses direction, so the set never finishes
                // on its own and only a cancel stops it.
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
            }
        val scaleAnimY =
            ObjectAnimator.ofFloat(view, View.SCALE_Y, startScale, endScale).apply {
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
            }

        return AnimatorSet().apply {
            // The set's duration is applied to each child, so each grow or shrink leg lasts 1000
            // ms.
            duration = 1000
            interpolator = AccelerateDecelerateInterpolator()
            play(scaleAnimX).with(scaleAnimY)
            animListener?.let { addListener(it) }
            // This listener is added after the caller's and resets the scale to 1.0 on cancel, not
            // to startScale.
            addListener(
                object : AnimationListener() {
                    // Restores the original size when the pulse is cancelled
                    override fun onAnimationCancel(animation: Animator) {
                        view.scaleX = 1.0f
                        view.scaleY = 1.0f
                    }
                },
            )
            start()
        }
    }

    fun playBounce(
        view: View,
        l: AnimationListener?,
    ) {
        val scaleAnimX1 = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0f, 0.5f)
        val scaleAnimY1 = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0f, 0.5f)
        val scaleAnimX2 = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.5f, 1.0f)
        val scaleAnimY2 = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.5f, 1.0f)
        val set = AnimatorSet()
        // Applied to each of the four animators, so the shrink and the grow each take 80 ms, about
        // 160 ms in all.
        set.duration = 80
        set.interpolator = AccelerateDecelerateInterpolator()
        set.play(scaleAnimX1).with(scaleAnimY1)
        // The grow pair waits for the shrink's Y animator; both shrink animators share one
        // duration, so it starts once the shrink is done.
        set.play(scaleAnimX2).with(scaleAnimY2).after(scaleAnimY1)
        if (l != null) {
            set.addListener(l)
        }
        set.start()
    }
}

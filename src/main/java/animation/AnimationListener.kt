package animation

import android.animation.Animator

/**
 * An Animator listener whose callbacks do nothing until overridden.
 */
open class AnimationListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}

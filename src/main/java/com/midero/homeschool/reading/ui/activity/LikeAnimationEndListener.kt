/*
 * Ends the like animation: under the activity lock it clears the animation, hides the loading view
 * and wakes the thread waiting in LikeResultCallback.
 */
package com.midero.homeschool.reading.ui.activity

import android.animation.Animator
import android.view.View
import animation.AnimationListener

class LikeAnimationEndListener(private val activity: ReadResultActivity) :
    AnimationListener() {
    override fun onAnimationEnd(animation: Animator) {
        synchronized(activity.lock) {
            activity.vBinding.animView.clearAnimation()
            activity.vBinding.loadingView.visibility = View.GONE
            // Because the view is hidden first, a LikeResultCallback that arrives later skips
            // waiting.
            try {
                (activity.lock as java.lang.Object).notify()
            } catch (exp: Exception) {
            }
        }
    }
}

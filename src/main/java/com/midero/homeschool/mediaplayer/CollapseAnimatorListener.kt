/*
 * When a collapse animation ends, this listener shrinks the close icon to zero width and lets the
 * floating bar wrap its content again. It then hides the icon. If isSmooth is set, as
 * ExpandAnimatorListener sets it after sliding the bar left, the bar is slid back right.
 */
package com.midero.homeschool.mediaplayer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup
import com.midero.homeschool.mediaplayer.FloatingDragger.FloatingDraggedView

internal class CollapseAnimatorListener(
        private val closeParams: ViewGroup.LayoutParams,
        private val view: FloatingDraggedView,
        private val floatParams: ViewGroup.LayoutParams) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        closeParams.width = 0
        view.ivClose.layoutParams = closeParams
        view.ivClose.requestLayout()
        floatParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        view.llMediaFloat.layoutParams = floatParams
        view.llMediaFloat.requestLayout()
        if (view.llMediaFloat.x > 0 && view.isSmooth) {
            // The bar slides right by closeParams.height, the amount the expand listener
            // subtracted, and y is kept; for example x=300 with height 48 goes to 348.
            view.dragHelper.smoothSlideViewTo(view.llMediaFloat, view.llMediaFloat.x.toInt() + closeParams.height,
                    view.llMediaFloat.y.toInt())
        }
        view.ivClose.visibility = View.GONE
    }
}

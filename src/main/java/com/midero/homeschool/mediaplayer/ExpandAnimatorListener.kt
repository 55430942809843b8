/*
 * This listener drives the floating bar's reveal of the close icon. At animation start it shows
 * the icon and, if the bar is off the left edge, slides it left by the icon's height and sets
 * isSmooth so CollapseAnimatorListener can undo the move. At the end it gives the icon a square
 * size and widens the bar if it cannot fit the icon.
 */
package com.midero.homeschool.mediaplayer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup
import com.midero.homeschool.mediaplayer.FloatingDragger.FloatingDraggedView

internal class ExpandAnimatorListener(private val closeParams: ViewGroup.LayoutParams,
                                      private val view: FloatingDraggedView,
                                      private val offsetX: Int,
                                      private val floatParams: ViewGroup.LayoutParams,
                                      private val expanded: Boolean) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // The icon is made square by setting its width to its height.
        closeParams.width = closeParams.height
        view.ivClose.layoutParams = closeParams
        view.ivClose.requestLayout()
        // The bar is widened only when the space right of offsetX is narrower than the icon; for
        // example, measured width 100 and offsetX 80 leave 20 < 48, so the width becomes 80 + 48 =
        // 128.
        if (view.llMediaFloat.measuredWidth - offsetX < closeParams.height) {
            floatParams.width = offsetX + closeParams.height
            view.llMediaFloat.layoutParams = floatParams
            view.llMediaFloat.requestLayout()
        }
    }

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        view.ivClose.visibility = View.VISIBLE
        if (view.llMediaFloat.x > 0) {
            view.dragHelper.smoothSlideViewTo(view.llMediaFloat, view.llMediaFloat.x.toInt() - closeParams.height,
                    view.llMediaFloat.y.toInt())
            view.isSmooth = true
        }
    }
}

/*
 * Shows a completion screen that animates an icon and a label, then closes the hosting activity.
 * initViews sets the starting state: the icon at half scale, the label faint and the back button
 * hidden. The animators start from those same values, so nothing jumps when they begin.
 * onDelayedLayout then plays the animation and, once the icon scaling ends, waits one second
 * before finishing the activity.
 */
package com.midero.homeschool.paycenter.ui.fragment

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.TextView
import com.midero.homeschool.R
import com.midero.homeschool.bindView
import android.animation.AnimatorListenerAdapter

class SettlementCompletedFragment : SettlementAnimatedFragment() {

    val backButtonView by bindView<View>(R.id.defineBtnBackView)
    val completeIconView by bindView<View>(R.id.complete_icon_view)
    val titleView by bindView<TextView>(R.id.defineTitleView)
    val completeLabelView by bindView<View>(R.id.complete_label_view)

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_settlement_completed, container, false)
        initViews()
        return rootView
    }

    protected fun initViews() {
        completeIconView.scaleX = 0.5f
        completeIconView.scaleY = 0.5f
        completeLabelView.alpha = 0.2f
        backButtonView.visibility = View.GONE
        titleView.text = getString(R.string.complete)
    }

    override fun onDelayedLayout() {
        super.onDelayedLayout()
        playAnimation(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                handler.postDelayed({
                    // The delay can outlive the fragment or activity, so the finish is skipped if
                    // the fragment was removed or the activity is already finishing or destroyed.
                    if (!isAdded || baseActivity.isFinishing || baseActivity.isDestroyed) {
                        return@postDelayed
                    }

                    baseActivity.finish()
                }, 1000)
            }
        })
    }

    /**
     * Grows the icon from 0.5 to 1 on both axes with an overshoot and fades the label from 0.2 to
     * 1, each over 500 ms. The listener is attached only to the icon set, so its end callback
     * follows the icon scaling, not the label fade.
     */
    fun playAnimation(listener: AnimatorListenerAdapter?) {
        val completeIconAimX = ObjectAnimator.ofFloat<View>(completeIconView,
                View.SCALE_X, 0.5f, 1f)
        val completeIconAimY = ObjectAnimator.ofFloat<View>(completeIconView,
                View.SCALE_Y, 0.5f, 1f)
        val completeLabelAim = ObjectAnimator.ofFloat(
                completeLabelView, View.ALPHA, 0.2f, 1.0f)
        completeLabelAim.duration = 500
        completeLabelAim.interpolator = AccelerateDecelerateInterpolator()

        val complete = AnimatorSet()
        complete.setDuration(500).setInterpolator(OvershootInterpolator())
        complete.play(completeIconAimX).with(completeIconAimY);
        if (listener != null) {
            complete.addListener(listener)
        }
        complete.start()
        completeLabelAim.start()
    }
}

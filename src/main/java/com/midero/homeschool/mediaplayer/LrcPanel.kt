/*
 * Slides a lyrics panel in and out by animating its RelativeLayout top margin, parses lyric text
 * into rows and highlights the row matching a playback time. measureHiddenMargin must run once the
 * root has been measured and before show or hide, because hiddenMargin starts at 0. show animates
 * from hiddenMargin to 12 dp over 300 ms, and hide runs the reverse. setLrc fills lrcList, and
 * each updateCurrentLine call maps a time to a row index that is passed to the list view.
 */
package com.midero.homeschool.mediaplayer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.RelativeLayout

import app.binding.LrcPanelBinding
import com.midero.toolkit.util.dpToPx

import com.midero.homeschool.R
import com.midero.homeschool.mediaplayer.lrc.LrcParse

import lrc.LrcData

class LrcPanel(
    private val binding: LrcPanelBinding,
) {
    private val context: Context = binding.root.context

    /**
     * This is the top margin for the hidden position, equal to the panel's measured height. It
     * stays 0 until measureHiddenMargin runs.
     */
    private var hiddenMargin = 0

    /**
     * Volatile makes writes from show and hide visible to isShown callers on other threads.
     */
    @Volatile
    private var shown = false

    private var closeListener: CloseListener? = null

    private var lrcList: LrcData? = null

    init {
        // Returning true from this listener consumes touches on the panel root.
        binding.root.setOnTouchListener(LrcPanelTouchConsumer.instance)

        binding.lrcListView.setTextColor(
            context.resources.getColor(R.color.colorAccent),
            context.resources.getColor(R.color.black)
        )

        binding.navLrcClose.setOnClickListener { onCloseClick(it) }
    }

    private fun onCloseClick(v: View) {
        closeListener?.close()
    }

    /**
     * Each animation frame writes the current value to the root's top margin through
     * applyAnimatedMargin.
     */
    private fun animateTopMargin(from: Int, to: Int) {
        ValueAnimator.ofInt(from, to).apply {
            addUpdateListener { applyAnimatedMargin(it) }
            addListener(LrcPanelAnimatorListener())
            duration = 300
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }
    }

    private fun applyAnimatedMargin(animation: ValueAnimator) {
        val value = animation.animatedValue as Int
        // This assumes the root sits in a RelativeLayout; any other params type makes the cast
        // throw.
        val layoutParams = binding.root.layoutParams as RelativeLayout.LayoutParams
        layoutParams.topMargin = value
        binding.root.layoutParams = layoutParams
    }

    /**
     * Returns the index of the row whose time range contains the given time, or 0 when there are
     * no lyrics or the time is before the first row. This relies on rows being sorted by time. For
     * example, with rows at 0, 5000 and 9000, a time of 6000 gives 1 and 12000 gives 2.
     */
    private fun findLineIndex(time: Long): Int {
        val list = lrcList?.lrcRows ?: return 0
        var index = 0
        for (i in list.indices) {
            if (i < list.size - 1) {
                if (time < list[i].time && i == 0) {
                    index = i
                }
                if (time >= list[i].time && time < list[i + 1].time) {
                    index = i
                }
            }
            // The last row has no successor, so it matches any time at or after its own.
            if (i == list.size - 1 && time >= list[i].time) {
                index = i
            }
        }
        return index
    }

    fun hide() {
        shown = false
        // Hiding always starts from 12 dp, not from the current margin.
        animateTopMargin(dpToPx(context, 12f), hiddenMargin)
    }

    /**
     * If called before measurement, measuredHeight is 0. The margin is set at once, without
     * animation.
     */
    fun measureHiddenMargin() {
        hiddenMargin = binding.root.measuredHeight
        val layoutParams = binding.root.layoutParams as RelativeLayout.LayoutParams
        layoutParams.topMargin = hiddenMargin
        binding.root.layoutParams = layoutParams
    }

    fun isShown(): Boolean = shown

    fun show() {
        shown = true
        animateTopMargin(hiddenMargin, dpToPx(context, 12f))
    }

    fun setLrc(lrc: String) {
        // Empty text clears both the stored rows and the list view.
        if (TextUtils.isEmpty(lrc)) {
            lrcList = null
            binding.lrcListView.setLrcList(null)
        } else {
            LrcParse(lrc).parse().also {
                lrcList = it
                binding.lrcListView.setLrcList(it)
            }
        }
    }

    fun setCloseListener(optListener: CloseListener) {
        this.closeListener = optListener
    }

    fun setTitle(title: String) {
        binding.lrcContentTitleView.text = title
    }

    fun updateCurrentLine(time: Long) {
        binding.lrcListView.setIndex(findLineIndex(time))
    }

    interface CloseListener {
        fun close()
    }

    private class LrcPanelAnimatorListener : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
        }
    }

    private class LrcPanelTouchConsumer : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            return true
        }

        companion object {
            val instance = LrcPanelTouchConsumer()
        }
    }
}

/*
 * Shows a single tappable label over a dark translucent background that reports taps to one replay
 * listener, with 16 dp padding converted to pixels.
 */
package com.midero.homeschool.mediaplayer.view.tipsview

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

/**
 * Shown after playback ends: a tap plays the video again.
 */
class ReplayView(context: Context) : TextView(context) {

    private var replayListener: ReplayListener? = null

    init {
        text = "重播"
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.parseColor("#CC000000"))
        val pad = (16 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        // Taps made before setOnReplayClickListener is called are dropped.
        setOnClickListener { replayListener?.onReplay() }
    }

    fun setOnReplayClickListener(l: ReplayListener) {
        replayListener = l
    }

    interface ReplayListener {
        fun onReplay()
    }
}

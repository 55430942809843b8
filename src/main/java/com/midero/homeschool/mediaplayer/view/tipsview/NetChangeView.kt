/*
 * Shows the mobile-network tip as a vertical column of white labels: a plain notice, then
 * continue, stop and close labels that each call one method of the single listener set by
 * setOnNetChangeClickListener. Taps made before a listener is set are dropped.
 */
package com.midero.homeschool.mediaplayer.view.tipsview

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Shown when the network turns to mobile data: continue playing, stop, or close the tip.
 */
class NetChangeView(context: Context) : LinearLayout(context) {

    private var netChangeListener: NetChangeListener? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // Black at alpha 0xCC, so the video stays faintly visible behind the tip.
        setBackgroundColor(Color.parseColor("#CC000000"))
        // 16 dp of padding in pixels; at density 3.0 that is 48 px.
        val pad = (16 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        // The notice label has no click handler; only the three labels below it respond.
        addView(textView("当前为移动网络"))
        addView(textView("继续播放").apply { setOnClickListener { netChangeListener?.onContinuePlay() } })
        addView(textView("停止播放").apply { setOnClickListener { netChangeListener?.onStopPlay() } })
        addView(textView("关闭").apply { setOnClickListener { netChangeListener?.onCloseClick() } })
    }

    /**
     * Builds every label the same way: white, centred text with 8 dp padding.
     */
    private fun textView(text: String) = TextView(context).apply {
        this.text = text
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        val pad = (8 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
    }

    /**
     * Replaces any earlier listener; only one listener is kept.
     */
    fun setOnNetChangeClickListener(l: NetChangeListener) {
        netChangeListener = l
    }

    interface NetChangeListener {
        fun onCloseClick()

        fun onContinuePlay()

        fun onStopPlay()
    }
}

/*
 * Shows a loading indicator whose text reports a percentage. Every constructor calls initView,
 * which inflates the loading layout, adds it at a size read from a dimension resource and sets the
 * text to zero percent. updateProgress then rewrites that text, and setOnlyLoading hides the
 * loading_layout child.
 */
package com.midero.homeschool.mediaplayer.view.tipsview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.midero.homeschool.R

/**
 * 加载中提示视图，显示加载进度百分比
 */
class LoadingView : RelativeLayout {
    /**
     * Assigned only in initView, so the !! uses below rely on a constructor having run it first.
     */
    private var netSpeedView: TextView? = null

    constructor(context: Context): super(context){
        initView()
    }

    constructor(context: Context,attrs: AttributeSet) : super(context,attrs) {
        initView()
    }

    constructor(context: Context,attrs: AttributeSet,defStyleAttr: Int): super(context,attrs,defStyleAttr) {
        initView()
    }

    private fun initView() {
        val inflater = context.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val resources = context.resources
        val inflate = inflater.inflate(R.layout.alivc_dialog_loading, null)

        val width = resources.getDimensionPixelSize(R.dimen.alivc_dialog_loading_width)
        val height = resources.getDimensionPixelSize(R.dimen.alivc_dialog_loading_width)
        addView(inflate, LayoutParams(width, height))
        netSpeedView = inflate.findViewById(R.id.net_speed)
        netSpeedView!!.text = context.getString(R.string.alivc_loading) + " 0%"
    }

    /**
     * Appends the value as given with no clamping, so 45 yields the loading string followed by
     * 45%.
     */
    fun updateProgress(progress:Int) {
        netSpeedView!!.text = context.getString(R.string.alivc_loading) + progress + "%"
    }

    fun setOnlyLoading() {
        // Hides only the loading_layout child and leaves the rest of the inflated layout visible.
        findViewById<View>(R.id.loading_layout).visibility = View.GONE
    }

    companion object
}

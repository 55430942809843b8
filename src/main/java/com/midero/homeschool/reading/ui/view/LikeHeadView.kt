/*
 * Inflates layout_head_view into this FrameLayout and keeps references to its ivHead image and
 * tvText label. The two setters push a URL and a text into those views.
 */
package com.midero.homeschool.reading.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.midero.homeschool.R
import com.midero.homeschool.view.AdmireImageView
import com.midero.toolkit.thirdparty.fresco.FrescoImageView

class LikeHeadView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var headImage: AdmireImageView? = null
    private var textView: TextView? = null

    init {
        initViews(context)
    }

    private fun initViews(context: Context) {
        // With attachToRoot set to true, the layout's root becomes a child of this FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.layout_head_view, this, true)
        headImage = findViewById(R.id.ivHead)
        textView = findViewById(R.id.tvText)
    }

    fun setHead(url:String?){
        // If the layout lacks ivHead or tvText, the setters silently do nothing.
        headImage?.setImage(url)
    }

    fun setShowText(text:String?){
        textView?.setText(text)
    }
}

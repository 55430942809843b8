/*
 * A title bar inflated from a layout that exposes its child views as properties. Init reads the
 * first styleable attribute to show or hide the bottom divider. During measure it picks a
 * horizontal inset for the title area, used on both sides. The inset is the measured width of the
 * right option area when that area is visible, or 50 dp otherwise. The title area is measured to
 * the width left between the two insets, and onLayout places it with the same inset on each side
 * so the title stays centred. Background colour calls go to the content view.
 */
package com.midero.homeschool.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.midero.homeschool.R
import com.midero.toolkit.util.dpToPx

/**
 * 标题栏组件
 */
class HeadBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    /**
     * Because inflate attaches to this view, it returns this HeadBarView itself. The findViewById
     * lookups below then search the inflated children.
     */
    val barRootView: View = LayoutInflater.from(context).inflate(R.layout.head_bar_done_num, this, true)

    private var measuredParentWidth = 0
    val backView: ImageView = barRootView.findViewById<ImageView>(R.id.defineBtnBackView)
    val titleView: TextView = barRootView.findViewById<TextView>(R.id.defineTitleView)
    val rightBtnView: TextView = barRootView.findViewById<TextView>(R.id.defineDoneView)
    val rightMenuView: ImageView = barRootView.findViewById<ImageView>(R.id.defineMenuView)
    val bottomDividerLine: View = barRootView.findViewById<View>(R.id.defineHeaderSpanLineView)
    val titleLayoutView: View = barRootView.findViewById<View>(R.id.title_layout_view)
    val rightOptLayoutView: View = barRootView.findViewById<View>(R.id.right_opt_layout)
    val headerShadowView:View = barRootView.findViewById<View>(R.id.defineHeaderSpanShadowView)
    val headerContentView:View = barRootView.findViewById<View>(R.id.headerContentView)
    val topPlaceholderView: View = barRootView.findViewById<View>(R.id.header_bar_top_placeholder_view)
    private var bottomDividerVisible = false

    private var titleLeftOffset = 0

    init {
        val tArray = context.obtainStyledAttributes(attrs, R.styleable.HeadBarView)
        try {
            // Index 0 is the first attribute of R.styleable.HeadBarView. The divider is GONE
            // unless that attribute is true.
            bottomDividerVisible = tArray.getBoolean(0, false)
            bottomDividerLine.visibility = if (bottomDividerVisible) {
                View.VISIBLE
            } else {
                View.GONE
            }
        } finally {
            tArray.recycle()
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // This runs after super.onLayout, so it overrides the position RelativeLayout gave the
        // title area. It uses the titleLeftOffset from the latest onMeasure.
        titleLayoutView.layout(titleLeftOffset, 0, width - titleLeftOffset, height)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        measuredParentWidth = MeasureSpec.getSize(widthMeasureSpec)
        val parentHeight = MeasureSpec.getSize(heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // The offset is reset on each pass so it follows the right area's current visibility and
        // width. It reads measuredWidth, so it relies on super.onMeasure having run just before.
        titleLeftOffset = 0
        if(rightOptLayoutView.visibility == View.VISIBLE){
            titleLeftOffset += rightOptLayoutView.measuredWidth
        }

        if(titleLeftOffset == 0){
            titleLeftOffset = context.dpToPx(50f)
        }
        // Example: with the right area measured at 120 px on a 1080 px bar, the title is measured
        // exactly 1080 − 240 = 840 px wide. It keeps the parent's height spec.
        titleLayoutView.measure(MeasureSpec.makeMeasureSpec(measuredParentWidth - titleLeftOffset - titleLeftOffset, MeasureSpec.EXACTLY), heightMeasureSpec)
    }

    /**
     * If ids or the listener is null, nothing changes. Ids that are not found inside the bar are
     * skipped.
     */
    fun setClickListener(ids: IntArray?, listener: View.OnClickListener?) {
        if (ids == null || listener == null) {
            return
        }
        for (id in ids) {
            val childView = barRootView.findViewById<View>(id)
            if (childView != null) {
                childView.setOnClickListener(listener)
            }
        }
    }

    /**
     * The colour goes only on the content view, and the HeadBarView itself gets no background.
     */
    override fun setBackgroundColor(color: Int) {
        headerContentView.setBackgroundColor(color)
    }

    fun setTitle(txt: CharSequence) {
        titleView.text = txt
    }
}

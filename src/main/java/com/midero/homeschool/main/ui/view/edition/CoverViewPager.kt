/*
 * Shows a fixed-size pager of book covers, centred horizontally, with the neighbouring pages left
 * visible on each side. The constructor reads the scale, height and padding ratio from XML
 * attributes and derives from them the page width and the inset that shrinks pages out of focus.
 * setViews wraps each cover in a padded, half-transparent frame and attaches the adapter and the
 * scroll listener. While the user scrolls, the listener moves padding and alpha between the page
 * being left and the next one. onPageSelected passes the new index to selCallback.
 */
package com.midero.homeschool.main.ui.view.edition

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.main.adapter.ViewPagerAdapter
import com.midero.homeschool.view.AdmireImageView
import com.midero.homeschool.view.SoftViewPager
import com.midero.toolkit.util.dpToPxFloat

class CoverViewPager : RelativeLayout {
    private val activity: BaseActivity
    val ctx: Context

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
        this.ctx = ctx
        // The cast throws unless the view is inflated with a BaseActivity context, and that
        // activity is later handed to ViewPagerAdapter.
        activity = ctx as BaseActivity
        val a = getContext().obtainStyledAttributes(attrs,
                R.styleable.CoverViewPager)
        try {
            scale = a.getFloat(R.styleable.CoverViewPager_scaled, 1.0f * 166 / 220)
            itemHeight = a.getDimension(R.styleable.CoverViewPager_height, dpToPxFloat(context, 110f))
            paddingRatio = a.getFloat(R.styleable.CoverViewPager_padding_ratio, 0.8f)
        } finally {
            a.recycle()
        }
        // Page width follows height times scale. With the defaults and a density of 1, 110 * 166 /
        // 220 gives about 83 px, so paddingX = 0.2 * 83 ≈ 16 and paddingY = 0.2 * 110 = 22.
        val width = scale * itemHeight
        paddingX = ((1 - paddingRatio) * width).toInt()
        paddingY = (itemHeight * (1 - paddingRatio)).toInt()
        // Neither this layout nor the pager clips its children, so pages drawn outside the pager's
        // narrow bounds stay visible beside it.
        setClipChildren(false)
        vp.clipChildren = false
        val vpParam = LayoutParams(width.toInt(), itemHeight.toInt())
        vpParam.addRule(RelativeLayout.CENTER_HORIZONTAL)
        addView(vp, vpParam)
        vp.offscreenPageLimit = 5
        // Touches anywhere in the wider layout are forwarded to the pager, so a swipe on a side
        // page also scrolls it.
        setOnTouchListener { _, event ->
            vp.dispatchTouchEvent(event)
        }
    }

    val viewList: MutableList<View> = ArrayList()
    var vp: SoftViewPager = SoftViewPager(context)
        private set
    private val fadeRatio = 0.5f
    private var paddingRatio: Float = 0.0f
    private var itemHeight = 0f
    private var paddingX = 0
    private var paddingY = 0
    private var scale = 0f

    fun clearPages() {
        viewList.clear()
        vp.adapter = null
        vp.removeAllViewsInLayout()
    }

    fun setViews(list: List<AdmireImageView>) {
        viewList.clear()
        for (i in list.indices) {
            val frame: FrameLayout = FrameLayout(ctx)
            val tempV = list.get(i) as View
            // Every page starts at full inset and half alpha, which makes it shrunk and faded;
            // onPageScrolled later restores the page in focus.
            frame.setPadding(paddingX, paddingY, paddingX, paddingY)
            frame.alpha = fadeRatio
            frame.addView(tempV)
            viewList.add(frame)
        }
        vp.adapter = ViewPagerAdapter(activity, viewList)
        // Removing the listener first stops it being registered twice when setViews runs again.
        vp.removeOnPageChangeListener(pageChangeListener)
        vp.addOnPageChangeListener(pageChangeListener)
    }

    private val pageChangeListener = PageChangeListener()

    var selCallback: ((Int) -> Unit)? = null

    private inner class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // At positionOffset 0.25 the current page gets a quarter of the inset and alpha 1 -
            // 0.5 * 0.25 = 0.875, while the next page gets three quarters and alpha 0.625. At
            // offset 0 the current page is full size and opaque.
            if (viewList.size > 0 && position < viewList.size) {
                var padX = (paddingX * positionOffset).toInt()
                var padY = (paddingY * positionOffset).toInt()
                val posView = viewList[position]
                posView.setPadding(padX, padY, padX, padY)
                posView.alpha = 1f - fadeRatio * positionOffset
                // The last page has no following page to grow.
                if (position < viewList.size - 1) {
                    val negPosOffset = 1 - positionOffset
                    padX = (paddingX * negPosOffset).toInt()
                    padY = (paddingY * negPosOffset).toInt()
                    val nextView = viewList[position + 1]
                    nextView.setPadding(padX, padY, padX, padY)
                    nextView.alpha = 1f - fadeRatio * negPosOffset
                }
            }
        }

        override fun onPageSelected(position: Int) {
            selCallback?.invoke(position)
        }
    }
}

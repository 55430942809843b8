/*
 * Links a ViewPager to the MagicIndicator by forwarding the pager's scroll, selection and
 * scroll-state callbacks to the indicator's methods of the same names.
 */
package com.midero.homeschool.view

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager
import net.lucode.hackware.magicindicator.MagicIndicator

/**
 * A tab indicator whose navigator follows a ViewPager, or is moved by hand with selectTab.
 */
class IndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : MagicIndicator(context, attrs) {

    /**
     * Only the indicator moves; a linked ViewPager stays on its page.
     */
    fun selectTab(index: Int) {
        onPageSelected(index)
    }

    /**
     * Each call adds another listener, so calling it twice on one pager forwards every event
     * twice.
     */
    fun setupWithViewPager(viewPager: ViewPager) {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // this@IndicatorView is needed because the listener object has methods of the same
                // names; a plain call would recurse into itself.
                this@IndicatorView.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                this@IndicatorView.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                this@IndicatorView.onPageScrollStateChanged(state)
            }
        })
        // Syncs the indicator to the page shown now, since the listener only hears later changes.
        onPageSelected(viewPager.currentItem)
    }
}

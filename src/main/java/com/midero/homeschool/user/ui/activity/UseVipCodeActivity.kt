/*
 * Hosts the two code-redemption pages under a styled tab bar. The layout binding is set as the
 * content in onCreate. Once global layout completes, the pager adapter is attached to vpView. A
 * CommonNavigator is then built for tabView, and it takes its tab count and labels from that same
 * adapter. Each tab is a BoldTitleView, and a tab click switches the pager. A line indicator marks
 * the current tab.
 */
package com.midero.homeschool.user.ui.activity

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.bindColor
import com.midero.homeschool.user.viewmodel.VipCodeViewModel
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.util.dpToPxFloat
import app.binding.UseVipCodeBinding
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * Registers this screen with the ARouter router under the needLogin group.
 */
@Route(group = "needLogin", path = "/needLogin/useVipCode")
class UseVipCodeActivity : BaseActivity() {

    /**
     * The binding is lazy, so it is first inflated when onCreate passes its root to
     * setContentView.
     */
    val binding by lazy { UseVipCodeBinding.inflate(layoutInflater) }
    private val viewModel: VipCodeViewModel by viewModels()
    val primaryColor by bindColor(R.color.font_color_primary)
    val secondaryColor by bindColor(R.color.font_color_secondary)

    val accentColor by bindColor(R.color.colorAccent)

    /**
     * A single adapter instance serves the pager and the navigator, so the tab count and labels
     * always match the pages.
     */
    val adapter by lazy {
        CodePagerAdapter(
            supportFragmentManager
        )
    }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        setContentView(binding.root)
    }


    override fun onGlobalLayoutComplete(rootView: View) {
        super.onGlobalLayoutComplete(rootView)
        // Wiring waits for onGlobalLayoutComplete instead of onCreate, which means the pager gets
        // its adapter only after the first layout pass.
        binding.vpView.adapter = adapter

        CommonNavigator(this).apply {
            adapter = object : CommonNavigatorAdapter() {
                override fun getCount(): Int {
                    // The outer adapter is named through the activity label because inside this
                    // object the navigator's own adapter property would shadow it.
                    return this@UseVipCodeActivity.adapter.count
                }

                override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                    return BoldTitleView(context).apply {
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                        // The text is secondaryColor when the tab is not selected and primaryColor
                        // when it is, and BoldTitleView also switches bold on top of this.
                        normalColor = secondaryColor
                        selectedColor = primaryColor
                        text = this@UseVipCodeActivity.adapter.getPageTitle(index)
                        // The 10dp value is converted once and used for the left, right and bottom
                        // padding, while the top stays 0.
                        val hp = dpToPx(context, 10f)
                        setPadding(hp, 0, hp, hp)
                        // A click sets the page directly, and the indicator then follows the pager
                        // through the link made below.
                        setOnClickListener { binding.vpView.currentItem = index }
                    }
                }

                override fun getIndicator(context: Context): IPagerIndicator {
                    return (LinePagerIndicator(context)).apply {
                        // In MODE_EXACTLY the line keeps the fixed lineWidth of 30dp and does not
                        // stretch to the width of the title.
                        mode = LinePagerIndicator.MODE_EXACTLY
                        setColors(accentColor)
                        lineWidth = dpToPxFloat(context, 30f)
                        lineHeight = dpToPxFloat(context, 5f)
                        roundRadius = dpToPxFloat(context, 30f)
                    }
                }
            }
            // The navigator is set on tabView first, and then tabView is linked to vpView so that
            // paging moves the indicator.
            binding.tabView.navigator = this
            binding.tabView.setupWithViewPager(binding.vpView)
        }
    }

    companion object
}

/*
 * Shows the signed-in user's coin balance above a two-tab pager of recharge and consume history.
 * onCreate inflates the binding and sets the title, then init builds the shared pagerAdapter,
 * hangs a MagicIndicator tab strip on the pager and wires the balance board and recharge button.
 * Data arrives later and by separate paths: after the first global layout the view model's history
 * callbacks go through the adapter into the fragments, and each onResume reloads the balance text.
 * init must run before the navigator or those callbacks touch pagerAdapter.
 */
package com.midero.homeschool.user.ui.activity

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.binding.MyAccountBinding
import com.alibaba.android.arouter.facade.annotation.Route
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.bindColor
import com.midero.homeschool.user.bean.ConsumeHistoryBean
import com.midero.homeschool.user.bean.RechargeHistoryBean
import com.midero.homeschool.user.ui.fragment.ConsumeHistoryFragment
import com.midero.homeschool.user.ui.fragment.RechargeHistoryFragment
import com.midero.homeschool.user.viewmodel.MyAccountViewModel
import com.midero.homeschool.util.showToast
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.util.dpToPxFloat
import com.midero.toolkit.view.RectangleShadowDrawable
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * Registered for routing in the "needLogin" group at this path.
 */
@Route(group = "needLogin", path = "/needLogin/myAccount")
class MyAccountActivity : BaseActivity() {

    /**
     * These three colors are read while building tab titles and the indicator line.
     */
    private val primaryTextColor by bindColor(R.color.font_color_primary)
    private val secondaryTextColor by bindColor(R.color.font_color_secondary)
    private val accentColor by bindColor(R.color.colorAccent)

    private val viewModel: MyAccountViewModel by viewModels()
    /**
     * Lazy, so the first access in onCreate's setContentView performs the inflation.
     */
    private val binding: MyAccountBinding by lazy {
        MyAccountBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        val title = getString(R.string.my_account)
        updateTitle(title)
        init()
    }


    private fun init() {
        val fm = supportFragmentManager
        pagerAdapter = RecordsPagerAdapter(fm)
        binding.dealHistoryVpView.adapter = pagerAdapter
        CommonNavigator(this).apply {
            adapter = object : CommonNavigatorAdapter() {
                // The tab count follows the adapter, which is fixed at two; the non-null assertion
                // holds because pagerAdapter is assigned just above, before the navigator is
                // built.
                override fun getCount(): Int = pagerAdapter!!.count
                override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                    return object : ColorTransitionPagerTitleView(context) {
                        /**
                         * The color transition comes from the base class; these overrides add bold
                         * text only on the selected tab.
                         */
                        override fun onDeselected(index: Int, totalCount: Int) {
                            super.onDeselected(index, totalCount)
                            paint.isFakeBoldText = false
                        }

                        override fun onSelected(index: Int, totalCount: Int) {
                            super.onSelected(index, totalCount)
                            paint.isFakeBoldText = true
                        }
                    }.also {
                        it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                        it.setNormalColor(secondaryTextColor)
                        it.setSelectedColor(primaryTextColor)
                        it.text = pagerAdapter!!.getPageTitle(index)
                        // 10dp padding on the sides and bottom, none on top, leaving space between
                        // the title and the indicator line below.
                        val padding = dpToPx(context, 10f)
                        it.setPadding(padding, 0, padding, padding)
                        // Tapping a title moves the pager to the same index, since tab and page
                        // positions match one to one.
                        it.setOnClickListener {
                            binding.dealHistoryVpView.currentItem = index
                        }
                    }
                }

                override fun getIndicator(context: Context): IPagerIndicator {
                    return LinePagerIndicator(context).apply {
                        // In exact mode the line keeps the fixed 30dp width whatever the title
                        // width is.
                        mode = LinePagerIndicator.MODE_EXACTLY
                        setColors(accentColor)
                        lineWidth = dpToPxFloat(context, 30f)
                        lineHeight = dpToPxFloat(context, 5f)
                        roundRadius = dpToPxFloat(context, 30f)
                    }
                }
            }
        }.also {
            binding.dealHistoryTabView.setNavigator(it)
        }
        binding.dealHistoryTabView.setupWithViewPager(binding.dealHistoryVpView)
        RectangleShadowDrawable.applyTo(binding.balanceBoardView)
        binding.btnGoToPay.setOnClickListener(::onRechargeClick)
    }

    private fun onRechargeClick(view: View) {
        showToast("充值中心")
    }

    /**
     * History loads only after layout completes, not in onCreate. Each callback routes its bean
     * through the adapter to the fragment that shows it.
     */
    override fun onGlobalLayoutComplete(rootView: View) {
        super.onGlobalLayoutComplete(rootView)
        viewModel.loadHistory({
            pagerAdapter!!.showConsumeHistory(it)
        }, {
            pagerAdapter!!.showRechargeHistory(it)
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the balance refreshes after returning from another screen; a
        // null result sets the text to null, which empties the label.
        MyAccountViewModel.loadUserCoinInfo(this) {
            binding.myAccountBalanceView.text = it?.displayCoins
        }
    }


    /**
     * Null until init assigns it; the methods above dereference it with !!.
     */
    private var pagerAdapter: RecordsPagerAdapter? = null

    class RecordsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Both fragments are created once and kept; instantiateItem swaps in any instance the
         * fragment manager restored, so showConsumeHistory and showRechargeHistory fill the
         * fragments actually shown.
         */
        private var consumeFragment = ConsumeHistoryFragment()
        private var rechargeFragment = RechargeHistoryFragment()

        /**
         * The base class may return a fragment restored by the fragment manager instead of calling
         * getItem, so the cached references are replaced with whatever instance is actually
         * attached.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position)
            when (fragment) {
                is ConsumeHistoryFragment -> consumeFragment = fragment
                is RechargeHistoryFragment -> rechargeFragment = fragment
            }
            return fragment
        }

        fun showConsumeHistory(data: ConsumeHistoryBean) {
            consumeFragment.showData(data)
        }

        fun showRechargeHistory(data: RechargeHistoryBean) {
            rechargeFragment.bindData(data)
        }

        /**
         * Position 0 is the recharge fragment and position 1 the consume fragment; getPageTitle
         * uses the same order.
         */
        override fun getItem(position: Int): Fragment {
            return if (position == 1) {
                consumeFragment
            } else {
                rechargeFragment
            }
        }

        override fun getCount(): Int = 2
        /**
         * Titles follow getItem's order; any position outside 0 and 1 gets an empty title.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return when (position) {
                0 -> {
                    "订单记录"
                }
                1 -> {
                    "消费记录"
                }
                else -> {
                    ""
                }
            }
        }
    }

    companion object
}

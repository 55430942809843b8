/*
 * Supplies a view pager with two fixed pages. The title array sets both the page count and the tab
 * labels, and each index maps to a fragment that is built once with the adapter.
 */
package com.midero.homeschool.user.ui.activity

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.midero.homeschool.user.ui.fragment.VipCodeCardFragment
import com.midero.homeschool.user.ui.fragment.VipCodeSpreeFragment

class CodePagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {

    private val titles = arrayOf("大礼包兑换", "学习卡兑换")

    private val spreeFragment = VipCodeSpreeFragment()
    private val cardFragment = VipCodeCardFragment()

    override fun getItem(index: Int): Fragment {
        // Any index other than 0 gets the card fragment, so the second title pairs with it.
        return if (index == 0) spreeFragment else cardFragment
    }

    override fun getCount(): Int {
        return titles.size
    }

    override fun getPageTitle(index: Int): CharSequence? {
        return titles[index]
    }
}

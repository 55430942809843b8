/*
 * Shows two web pages, all activities and joined activities, behind a two-tab bar, each in its own
 * WebViewFragment placed in fl_fragment. onCreate inflates the binding and calls init, which
 * reuses any fragments the manager restored under the tags all_activity and joined_activity, sets
 * their url again, then builds the tabs. Tab 0 calls showAllFragment and any other tab calls
 * showJoinedFragment. Each hides the other page and then shows its own or creates it on first use,
 * so a page stays alive once made.
 */
package com.midero.homeschool.activities.activity

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.binding.ActivityCenterBinding
import com.google.android.material.tabs.TabLayout
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.system.AppConfig
import webview.WebViewFragment

class ActivityCenterActivity:BaseActivity() {
    private var fragmentManager: FragmentManager? = null
    private var fragmentTransaction: FragmentTransaction? = null
    private var allActivityFragment: WebViewFragment? = null
    private var joinedActivityFragment: WebViewFragment? = null
    val binding by lazy {
        ActivityCenterBinding.inflate(layoutInflater)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        init()
    }

    private fun init() {
        fragmentManager = supportFragmentManager
        // Looking up restored fragments by tag keeps the show methods from adding a second copy
        // after the activity is recreated.
        allActivityFragment = (fragmentManager!!.findFragmentByTag("all_activity") as? WebViewFragment)?.apply { url = AppConfig.allActivityUrl() }
        joinedActivityFragment = (fragmentManager!!.findFragmentByTag("joined_activity") as? WebViewFragment)?.apply { url = AppConfig.joinedActivityUrl() }
        binding.tabTitle.addTab(binding.tabTitle.newTab().setText(R.string.all_activity))
        binding.tabTitle.addTab(binding.tabTitle.newTab().setText(R.string.joined_activity))
        binding.tabTitle.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (tab.position == 0) showAllFragment() else showJoinedFragment()
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
        })
        binding.tabTitle.getTabAt(0)?.select()
        // Called directly so the first page appears whether or not select() fires onTabSelected.
        showAllFragment()
    }
    companion object

    /**
     * 显示全部活动
     */
    private fun showAllFragment() {
        fragmentTransaction = fragmentManager!!.beginTransaction()
        // The joined page does not exist until its tab is first chosen, hence the null check.
        if (joinedActivityFragment != null) fragmentTransaction?.hide(joinedActivityFragment!!)
        if (allActivityFragment == null) {
            allActivityFragment = WebViewFragment()
            allActivityFragment!!.url = AppConfig.allActivityUrl()
            fragmentTransaction?.add(R.id.fl_fragment, allActivityFragment!!, "all_activity")
        } else {
            fragmentTransaction?.show(allActivityFragment!!)
        }
        fragmentTransaction?.commit()
    }

    /**
     * 显示我参与的
     */
    private fun showJoinedFragment() {
        fragmentTransaction = fragmentManager!!.beginTransaction()
        // No null check here: init has already shown or restored the all page before any tab
        // switch can reach this.
        fragmentTransaction?.hide(allActivityFragment!!)
        if (joinedActivityFragment == null) {
            joinedActivityFragment = WebViewFragment()
            joinedActivityFragment?.url = AppConfig.joinedActivityUrl()
            fragmentTransaction?.add(R.id.fl_fragment, joinedActivityFragment!!, "joined_activity")
        } else {
            fragmentTransaction?.show(joinedActivityFragment!!)
        }
        fragmentTransaction?.commit()
    }

}

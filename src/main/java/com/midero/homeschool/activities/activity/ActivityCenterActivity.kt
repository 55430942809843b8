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
import webview.WebViewFragmentCopy

/**
 * Two tabs share one container; each page is created on its first selection and reused afterwards.
 */
class ActivityCenterActivity:BaseActivity() {
    private var fragmentManager: FragmentManager? = null
    private var fragmentTransaction: FragmentTransaction? = null
    private var allActivityFragment: WebViewFragment? = null
    private var joinedActivityFragment: WebViewFragmentCopy? = null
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
        // Tab order sets the index checked in the listener: 0 is all activities, 1 is joined
        // activities.
        binding.tabTitle.e(binding.tabTitle.A().r(R.string.all_activity))
        binding.tabTitle.e(binding.tabTitle.A().r(R.string.joined_activity))
        binding.tabTitle.d(object : TabLayout.d_2 {
            override fun a(tab: TabLayout.Tab) {}
            override fun b(tab: TabLayout.Tab) {
                // Any tab other than index 0 shows the joined page.
                if (tab.g() == 0) showAllFragment() else showJoinedFragment()
            }
            override fun c(tab: TabLayout.Tab) {}
        })
        // Selects the first tab before the first page is shown, so the initial state matches tab
        // 0.
        binding.tabTitle.y(0)?.l()
        // Runs before any tab switch, so allActivityFragment is non-null whenever
        // showJoinedFragment uses it.
        showAllFragment()
    }
    companion object

    /**
     * 显示全部活动
     */
    private fun showAllFragment() {
        fragmentTransaction = fragmentManager!!.m()
        if (joinedActivityFragment != null) fragmentTransaction?.q(joinedActivityFragment!!)
        // Created once; later calls reuse the same instance and its loaded URL.
        if (allActivityFragment == null) {
            allActivityFragment = WebViewFragment()
            allActivityFragment!!.url = AppConfig.allActivityUrl()
            fragmentTransaction?.b(R.id.fl_fragment, allActivityFragment!!)
        } else {
            fragmentTransaction?.z(allActivityFragment!!)
        }
        fragmentTransaction?.j()
    }

    /**
     * 显示我参与的
     */
    private fun showJoinedFragment() {
        fragmentTransaction = fragmentManager!!.m()
        // Relies on showAllFragment having run during init.
        fragmentTransaction?.q(allActivityFragment!!)
        if (joinedActivityFragment == null) {
            joinedActivityFragment = WebViewFragmentCopy()
            joinedActivityFragment?.setUrl(AppConfig.joinedActivityUrl())
            fragmentTransaction?.b(R.id.fl_fragment, joinedActivityFragment!!)
        } else {
            fragmentTransaction?.z(joinedActivityFragment!!)
        }
        fragmentTransaction?.j()
    }

}

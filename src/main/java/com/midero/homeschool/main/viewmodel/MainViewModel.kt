/*
 * Coordinates the main screen's tab bar and its start-up checks. prepareActivity and checkGradInfo
 * run the start-up work, while onTabSelected and switchTab drive tab changes. A tab's distinctId
 * links its TabView to a cached fragment's tabIndex, to ActivityRequest.requestCode and to
 * loginRequiredTabIds. setTabLayout must be called before switchTab or switchToLastTab can find
 * any tab.
 */
package com.midero.homeschool.main.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import chapter.ActivityRequest
import chapter.IndexHolder
import com.google.android.material.tabs.TabLayout
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.ad.biz.ADBiz
import com.midero.homeschool.main.biz.AppUpdateBiz
import com.midero.homeschool.main.ui.activity.MainActivity
import com.midero.homeschool.main.ui.activity.SetNotLoginGradeActivity
import com.midero.homeschool.main.ui.fragment.BaseTabFragment
import com.midero.homeschool.main.ui.fragment.BlueToothOpenDialogFragment
import com.midero.homeschool.main.ui.view.SolidViewPager
import com.midero.homeschool.main.ui.view.TabView
import com.midero.homeschool.user.GradeEnum
import com.midero.homeschool.user.GradeOptHelper
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.ui.activity.LoginActivity
import com.midero.homeschool.util.EventBusHelper

class MainViewModel(application: Application) : AndroidViewModel(application) {

    var selectedPosition = 0
        private set
    /**
     * Tab id of the fragment last unloaded by onTabSelected; it starts at 0, and switchToLastTab
     * selects this id.
     */
    private var lastFragmentId = 0
    /**
     * Null until the first onTabSelected, so that first call unloads no fragment.
     */
    private var currentTabView: TabView? = null
    private var tabLayout: TabLayout? = null
    private val loginRequiredTabIds = listOf(2, 3, 4)


    init {
        BlueToothOpenDialogFragment()
    }

    private fun checkAppUpdate(baseActivity: BaseActivity) {
        AppUpdateBiz.checkUpdate(baseActivity)
    }

    /**
     * Returns early when the stored grade is supported; otherwise a logged-in user changes grade
     * through GradeOptHelper and a logged-out user goes to SetNotLoginGradeActivity.
     */
    fun checkGradInfo(baseActivity: BaseActivity) {
        val biz = UserBiz.getInstance()
        val grade = biz.getGrade(baseActivity)
        if (GradeEnum.isAppSupport(grade)) {
            return
        }
        if (biz.isLoggedIn()) {
            GradeOptHelper().changeGrade(baseActivity) { complete, cont -> {} }
        } else {
            SetNotLoginGradeActivity.start(baseActivity)
        }
    }

    fun prepareActivity(baseActivity: BaseActivity) {
        val userBiz = UserBiz.getInstance()
        userBiz.loadChannel(baseActivity)
        // The update check runs 500 ms later on the activity's handler; ads are loaded only for a
        // logged-in user.
        baseActivity.handler.postDelayed({
            checkAppUpdate(baseActivity)
        }, 500)
        if (userBiz.isLoggedIn()) {
            ADBiz.getInstance().loadAds(baseActivity)
        }
    }

    fun onTabSelected(
        tab: TabLayout.Tab,
        adapter: MainActivity.MemberPagerAdapter?,
        complete: (consumeEvent: Boolean) -> Unit
    ) {
        adapter ?: return
        val tabView = tab.customView as TabView
        val tabId = tabView.distinctId
        val fragmentList = adapter.fragmentCache
        val size = fragmentList.size()
        // One pass unloads the previous tab's fragment and loads the new one; going from tab 1 to
        // tab 3 calls onUnloaded on tabIndex 1, sets lastFragmentId to 1, then calls onLoaded on
        // tabIndex 3 with its bundle.
        for (i in 0 until size) {
            val fragment: BaseTabFragment = fragmentList.valueAt(i)
            currentTabView?.let {
                if (it.distinctId == fragment.tabIndex) {
                    lastFragmentId = fragment.tabIndex
                    fragment.onUnloaded(null)
                }
            }
            if (tabId == fragment.tabIndex) {
                fragment.onLoaded(tabView.bundle)
            }
        }
        // Cleared so that a bundle set by switchTab reaches onLoaded only once.
        tabView.bundle = null
        // Set before the login check, so both point at the requested tab even when login is
        // demanded.
        selectedPosition = tab.position
        this.currentTabView = tabView

        if (!UserBiz.getInstance().isLoggedIn() && loginRequiredTabIds.contains(tabId)) {
            LoginActivity.navigateToLogin()
            // Not logged in: show the login page, consume the event
            // and post the requested tab as a sticky event
            complete(true)
            EventBusHelper.instance.postStickyEvent(IndexHolder(tab.position, tabId))
        } else {
            // continue to process the event
            complete(false)
        }
    }

    fun setTabLayout(tabLayout: TabLayout) {
        this.tabLayout = tabLayout
    }

    fun switchToLastTab() {
        switchTab(ActivityRequest(lastFragmentId))
    }

    /**
     * Selects the first tab whose distinctId equals the request code; nothing happens without a
     * TabLayout or a match.
     */
    fun switchTab(tabSwitch: ActivityRequest) {
        val count = tabLayout?.getTabCount() ?: 0
        for (index in 0 until count) {
            val tab = tabLayout?.getTabAt(index)!!
            val tabView = tab.customView as TabView
            if (tabView.distinctId == tabSwitch.requestCode) {
                // Attached before select() so that the selection can hand the extras to the
                // fragment.
                tabView.bundle = tabSwitch.extras
                tab.select()
                break
            }
        }
    }

    fun bindViewPager(viewPager: SolidViewPager) {
    }

    companion object {
        fun isGradeSet(ctx: Context): Boolean {
            val grade = UserBiz.getInstance().getGrade(ctx)
            return GradeEnum.isAppSupport(grade)
        }

        /**
         * The VIP study tab is offered for the grades GradeOptHelper.isPrimary accepts (1 to 6).
         */
        fun isVipEnabled(ctx: Context): Boolean {
            return GradeOptHelper.isPrimary(UserBiz.getInstance().getGrade(ctx))
        }
    }
}

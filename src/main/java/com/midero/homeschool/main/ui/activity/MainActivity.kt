/*
 * Runs the app's main screen, where a bottom TabLayout drives a ViewPager that cannot be swiped
 * and whose pages are tab fragments built from integer tab ids. The set of tabs depends on whether
 * VIP is enabled. User-info updates and PagePosition events compare the cached flag with
 * MainViewModel.isVipEnabled and, when it differs, clear and rebuild both the tabs and the
 * adapter, then select a tab after a posted delay. A tab selection goes through
 * mainViewModel.onTabSelected before the pager moves. EventBus events for tab switches, page
 * opening and login go through eventbusObserver, which is added as a lifecycle observer in
 * onCreate.
 */
package com.midero.homeschool.main.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import app.binding.MainBinding
import chapter.ActivityRequest
import chapter.ChapterEvent
import chapter.IndexHolder
import chapter.PagePosition
import com.google.android.material.tabs.TabLayout
import com.midero.homeschool.App
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.bluetoothpen.ui.activity.ParseQuestionActivity
import com.midero.homeschool.bluetoothpen.ui.activity.PlayQuestionAudioActivity
import com.midero.homeschool.main.OutsideOpenAppHelper
import com.midero.homeschool.main.event.OpenPageEvent
import com.midero.homeschool.main.event.OpenUrlEvent
import com.midero.homeschool.main.event.OpenVideoEvent
import com.midero.homeschool.main.event.PageParams
import com.midero.homeschool.main.ui.fragment.BaseTabFragment
import com.midero.homeschool.main.ui.fragment.TabDiscoveryFragment
import com.midero.homeschool.main.ui.fragment.TabMyMaterialFragment
import com.midero.homeschool.main.ui.fragment.TabPersonalFragment
import com.midero.homeschool.main.ui.fragment.TabVipStudyFragment
import com.midero.homeschool.main.ui.fragment.TabWrongBookFragment
import com.midero.homeschool.main.ui.lifecycle.EventbusObserver
import com.midero.homeschool.main.ui.view.TabView
import com.midero.homeschool.main.viewmodel.MainViewModel
import com.midero.homeschool.main.viewmodel.VipStudyViewModel
import com.midero.homeschool.mediaplayer.activity.VideoPlayerActivity
import com.midero.homeschool.system.EventTracker
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.bean.UserInfo
import com.midero.homeschool.user.event.LoginComplete
import com.midero.homeschool.user.ui.activity.LoginActivity
import com.midero.homeschool.user.viewmodel.ParentLockViewModel
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.EventBusHelper
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.view.BoardShadowDrawable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Keeps vipTabEnabled and pagerAdapter in step: initTabs reads the flag to pick the tab ids, and
 * clearTabs empties the adapter's id list before each rebuild.
 */
class MainActivity : BaseActivity() {

  /**
   * Null until the first initTabs runs. The LoginComplete handler and the user-info observer treat
   * null as meaning no tabs exist yet.
   */
  @Volatile
  private var pagerAdapter: MemberPagerAdapter? = null

  /**
   * Decides whether tab id 0 is added. It starts true but is overwritten from
   * MainViewModel.isVipEnabled before the first initTabs.
   */
  @Volatile
  private var vipTabEnabled = true
  private val eventbusObserver = EventbusObserver()

  val mainViewModel by viewModels<MainViewModel>()
  private val vipStudyViewModel by viewModels<VipStudyViewModel>()

  private val binding by lazy {
    MainBinding.inflate(layoutInflater)
  }

  init {
    currentTitle = "MainActivity"
  }

  /**
   * Called on every onResume. ChapterEvent opens login after 200 ms, PagePosition reuses
   * onChangeTabPlan, and LoginComplete moves off the current tab when that tab's fragment needs
   * user info.
   */
  private fun registerStickyEvents() {

    EventBusHelper.subscribeStickyEvent(ChapterEvent::class.java) {
      handler.postDelayed({
        LoginActivity.navigateToLogin()
      }, 200)

    }


    EventBusHelper.subscribeStickyEvent(PagePosition::class.java) {
      onChangeTabPlan(it)
    }

    EventBusHelper.subscribeStickyEvent(LoginComplete::class.java) { loginComplete ->
      val curTabDistinctId = mainViewModel.selectedPosition
      // Looks up the cached fragment under mainViewModel.selectedPosition; if nothing is cached
      // there, the event is ignored.
      val fragment = pagerAdapter?.fragmentCache?.get(curTabDistinctId) ?: return@subscribeStickyEvent

      if (fragment.needUserInfo) {
        mainViewModel.switchToLastTab()
        // Code 2 drops any sticky IndexHolder, and code 1 subscribes to IndexHolder and switches
        // to its index. Any other code only switches back to the last tab.
        if (loginComplete.code == 2) {
          EventBusHelper.removeStickyEvent(IndexHolder::class.java)
        }
        if (loginComplete.code == 1) {
          EventBusHelper.subscribeStickyEvent(IndexHolder::class.java) {
            mainViewModel.switchTab(ActivityRequest(it.index))
          }
        }
      }

    }
  }

  /**
   * Tab ids are added in display order 0 (only with VIP), 1, 4, 3, and each TabView is created
   * with the same id in the same order, so a tab's position equals its adapter position.
   */
  private fun initTabs() {
    val list = mutableListOf<Int>()
    if (vipTabEnabled) {
      list.add(0)
    }
    list.add(1)
    list.add(4)
    list.add(3)

    binding.bottomTabs.apply {
      if (vipTabEnabled) {

        TabView.addTab(this, TabView.createTab(this, 0, getString(R.string.vip_study),
          intArrayOf(R.mipmap.icon_tab_vip_unselected, R.mipmap.icon_tab_vip_selected), null))
      }
      TabView.addTab(this, TabView.createTab(this, 1, getString(R.string.discovery),
        intArrayOf(R.mipmap.icon_tab_discover_unselected, R.mipmap.icon_tab_discover_selected), null))
      TabView.addTab(this, TabView.createTab(this, 4, getString(R.string.wrong_book1),
        intArrayOf(R.mipmap.icon_tab_note_unselected, R.mipmap.icon_tab_note_selected), null)
      )
      TabView.addTab(this, TabView.createTab(this, 3, getString(R.string.my),
        intArrayOf(R.mipmap.icon_tab_me_unselected, R.mipmap.icon_tab_me_selected), null)
      )
    }

    // The list passed in becomes the adapter's distinctIds, so clearTabs can empty it through the
    // adapter. With VIP, four ids give an offscreen limit of 3; without VIP, three ids give 2.
    pagerAdapter = MemberPagerAdapter(supportFragmentManager, list).also {
      binding.mainViewPager.adapter = it
      // 通过该方式能避免切换tab的时候重新生成Fragment
      binding.mainViewPager.offscreenPageLimit = it.distinctIds.size - 1

    }
  }

  /**
   * Emptying the shared id list and the cache and then notifying makes getCount 0. Because
   * getItemPosition returns POSITION_NONE, every existing page fragment is dropped. Call this
   * before initTabs, which installs a new adapter.
   */
  private fun clearTabs() {
    (binding.mainViewPager.adapter as MemberPagerAdapter).apply {
      distinctIds.clear()
      fragmentCache.clear()
      notifyDataSetChanged()
    }
    binding.bottomTabs.removeAllTabs()
  }
  /**
   * Picks the VIP tab (id 0) when it is enabled, otherwise discovery (id 1).
   */
  private fun reselectDefaultTab() {
    selectTab(if (vipTabEnabled) 0 else 1)
  }

  /**
   * Takes a tab id, not a position, and the selection runs 200 ms later on the handler.
   */
  private fun selectTab(selectedTabIndex: Int) {
    handler.postDelayed({
      doSelectTab(selectedTabIndex)
    }, 200)
  }

  /**
   * Maps the id to a position through distinctIds. An id that is not in the list gives -1,
   * getTabAt returns null, and the exception from !! is caught, so nothing is selected.
   */
  private fun doSelectTab(selectedTabIndex: Int) {
    if (isFinishing) {
      return
    }
    try {
      val pagerAdapter = binding.mainViewPager.adapter as MemberPagerAdapter
      val pos = pagerAdapter.distinctIds.indexOf(selectedTabIndex)
      val tabLayout = binding.bottomTabs
      val tab = tabLayout.getTabAt(pos)
      mainViewModel.onTabSelected(tab!!, pagerAdapter) {

      }
    } catch (e: Exception) {
    }
  }

  /**
   * The animated flag is not used; this only hides the dragger's close button when a dragger
   * exists.
   */
  override fun hideFloatingDragger(animated: Boolean) {
    if (floatingDragger == null) {
      return
    }
    floatingDragger?.hideCloseButton()
  }

  @SuppressLint("SetTextI18n", "CheckResult")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(binding.root)
    lifecycle.addObserver(eventbusObserver)
    // The view model gets the pager and the tab layout so its switch methods can act on them.
    mainViewModel.bindViewPager(binding.mainViewPager)
    mainViewModel.setTabLayout(binding.bottomTabs)

    // Keeps the tab indicator in step with the pager's current page.
    binding.mainViewPager.addOnPageChangeListener(
      TabLayout.TabLayoutOnPageChangeListener(
        binding.bottomTabs
      )
    )

    binding.bottomTabs.addOnTabSelectedListener(object : ViewPagerTabListener(binding.mainViewPager) {
      override fun onTabSelected(tab: TabLayout.Tab) {
        // The base listener moves the pager only when the view model's callback reports false.
        mainViewModel.onTabSelected(tab, pagerAdapter) {
          if (!it) {
            super.onTabSelected(tab)
          }
        }
        // Ids 0 to 3 map to tracking names; id 4 sends no event here.
        when ((tab.customView as TabView).distinctId) {
          1 -> EventTracker.trackEvent(this@MainActivity, "discover_tab")
          3 -> EventTracker.trackEvent(this@MainActivity, "mine_tab")
          2 -> EventTracker.trackEvent(this@MainActivity, "study_tab")
          0 -> EventTracker.trackEvent(this@MainActivity, "vip_tab")
        }
      }
    })
    // Pages change only through tab selection.
    binding.mainViewPager.setSwipeEnabled(false)
    // The first delivery, with no adapter or no ids yet, reads the VIP flag and builds the tabs.
    // Later deliveries rebuild only when the flag changes; for example, true to false drops tab 0
    // and reselects discovery.
    UserBiz.getInstance().observeUserInfo(this) {
      if (it != null) {
        //获取到用户信息后检查家长锁
        ParentLockViewModel.checkParentLockForUser(this)
      }
      val pagerAdapter = this.pagerAdapter
      if (pagerAdapter != null && pagerAdapter.distinctIds.isNotEmpty()) {
        val vipEnabled = MainViewModel.isVipEnabled(this)
        if (vipTabEnabled != vipEnabled) {
          clearTabs()
          vipTabEnabled = vipEnabled
          initTabs()
          reselectDefaultTab()
        }
        return@observeUserInfo
      }

      vipTabEnabled = MainViewModel.isVipEnabled(this)
      initTabs()
      reselectDefaultTab()
    }
    // VIP status is checked only when logged in; the grade-info and outside-open checks run either
    // way.
    UserBiz.getInstance().checkLoginState(this) { isLogin, userInfo ->
      if (isLogin) {
        UserBiz.getInstance().checkVipStatus(this)
      }
      mainViewModel.checkGradInfo(this)
      OutsideOpenAppHelper.checkOutsideOpenAppEvent(this)
    }

    binding.shadowView.also {
      BoardShadowDrawable.applyTo(it, intArrayOf(Color.parseColor("#ffffff")), dpToPx(this, 20f), Color.parseColor("#15000000"), dpToPx(this, 13f), 0, -dpToPx(this, 2f))
    }

  }


  /**
   * Stops the playback held by App once this screen is destroyed.
   */
  override fun onDestroy() {
    super.onDestroy()
    (application as App).stopPlayback()
  }

  override fun onGlobalLayoutComplete(rootView: View) {
    super.onGlobalLayoutComplete(rootView)
    mainViewModel.prepareActivity(this)
  }

  @SuppressLint("CheckResult")
  override fun onResume() {
    // Runs before super.onResume.
    updateFloatingDragger()
    super.onResume()
    UserBiz.getInstance().requestUserInfo(this)
    // Sticky subscriptions are registered again on every resume.
    registerStickyEvents()
    OutsideOpenAppHelper.checkOutsideOpenAppEvent(this)
  }

  /**
   * Any queued PagePosition is removed first, so only the newest one stays pending in
   * eventbusObserver. Nothing is rebuilt when the VIP flag is unchanged.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onChangeTabPlan(ctp: PagePosition) {
    eventbusObserver.findSameClassEvent(ctp)?.let {
      eventbusObserver.removeEvent(it)
    }
    eventbusObserver.dispatchOrQueue(ctp) {
      val oldEnabled = vipTabEnabled
      val newEnabled = MainViewModel.isVipEnabled(this)
      if (oldEnabled != newEnabled) {
        vipTabEnabled = newEnabled
        // A zero delay still defers the rebuild until after the current event handler returns.
        handler.postDelayed({
          clearTabs()
          initTabs()
          // A negative page selects the default tab, as a rebuild on a user change does; otherwise
          // selection runs 100 ms later, plus the 200 ms delay inside selectTab.
          if (ctp.page >= 0) {
            handler.postDelayed({ selectTab(ctp.page) }, 100)
          } else {
            reselectDefaultTab()
          }
        }, 0)
      }
    }
  }

  /** A pen's page posted for a phone: opened as the tablet branch opens it, once this screen is in front. */
  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  fun onOpenPageEvent(openPage: OpenPageEvent) {
    // The sticky copy is removed at once, so a later subscription does not receive the same event
    // again.
    EventBusHelper.removeStickyEvent(OpenPageEvent::class.java)
    eventbusObserver.dispatchOrQueue(openPage) {
      when (val params = openPage.params) {
        is PageParams -> PlayQuestionAudioActivity.startWithPenMedia(this, params.mode, params.penMediaBean)
        is OpenUrlEvent -> ParseQuestionActivity.startWithUrl(this, params.url)
        is OpenVideoEvent -> VideoPlayerActivity.start(this, params.url)
      }
    }
  }

  /**
   * The switch is handed to the view model through eventbusObserver.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onTabSwitchEvent(tabSwitch: ActivityRequest) {
    eventbusObserver.dispatchOrQueue(tabSwitch) {
      mainViewModel.switchTab(tabSwitch)
    }
  }



  /**
   * Jumps the pager to the tab's position without a smooth scroll; unselect and reselect do
   * nothing.
   */
  open class ViewPagerTabListener(private val viewPager: ViewPager) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
      viewPager.setCurrentItem(tab.position, false)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
    }
  }

  companion object {
    /**
     * Maps a tab id to a fragment and sets KEY_NEED_USER_INFO: false for ids 0 and 1, true for ids
     * 2 to 4. Any other id throws RuntimeException.
     */
    fun createTabFragment(distinctId: Int): BaseTabFragment {
      val data = Bundle()
      val fragment = when (distinctId) {
        0 -> {
          data.putBoolean("KEY_NEED_USER_INFO", false)
          TabVipStudyFragment()
        }
        1 -> {
          data.putBoolean("KEY_NEED_USER_INFO", false)
          TabDiscoveryFragment()
        }
        2 -> {
          data.putBoolean("KEY_NEED_USER_INFO", true)
          TabMyMaterialFragment()
        }
        3 -> {
          data.putBoolean("KEY_NEED_USER_INFO", true)
          TabPersonalFragment()
        }
        4 -> {
          data.putBoolean("KEY_NEED_USER_INFO", true)
          TabWrongBookFragment()
        }
        else -> throw RuntimeException("Create TAB error !!!")
      }
      fragment.arguments = data
      return fragment
    }

    /**
     * Starts through ActivityStack, whereas start and startWithUri call startActivity directly.
     */
    fun launch(activity: BaseActivity) {
      ActivityStack.startActivity(activity, MainActivity::class.java)
    }

    fun start(act: Activity) {
      startWithUri(act, null)
    }

    /**
     * The uri is set as intent data only when it is not null, and the transition uses R.anim.none
     * for both the enter and exit animations.
     */
    fun startWithUri(act: Activity, uri: Uri?) {
      act.startActivity(Intent(act, MainActivity::class.java).also {
        if (uri != null) {
          it.data = uri
        }
      })
      act.overridePendingTransition(R.anim.none, R.anim.none)
    }
  }

  /**
   * Built with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the current page's fragment reaches
   * the resumed state.
   */
  class MemberPagerAdapter(fm: FragmentManager, val distinctIds: MutableList<Int>) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * Keyed by pager position; instantiateItem fills it and destroyItem removes entries.
     */
    val fragmentCache = SparseArray<BaseTabFragment>()

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
      super.destroyItem(container, position, obj)
      fragmentCache.remove(position)
    }

    override fun getCount(): Int {
      return distinctIds.size
    }

    override fun getItem(position: Int): Fragment {
      return createTabFragment(distinctIds.get(position))
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
      val fragment = super.instantiateItem(container, position) as BaseTabFragment
      fragmentCache.put(position, fragment)
      return fragment
    }

    /**
     * Returning POSITION_NONE makes notifyDataSetChanged recreate every page, which clearTabs
     * relies on.
     */
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    /**
     * Titles are empty; the visible tab labels come from TabView.
     */
    override fun getPageTitle(position: Int): CharSequence {
      return ""
    }
  }

}

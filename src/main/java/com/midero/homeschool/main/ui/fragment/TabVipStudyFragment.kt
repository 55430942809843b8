/*
 * Drives the VIP study tab: a row of subject tabs, a horizontal snapping list of chapter cards, a
 * loading overlay, an empty-content view and a VIP status icon, all coloured by the current
 * subject theme. Data comes from an activity-scoped VipStudyViewModel and from the state returned
 * by VipStudyViewModel.getShare(). loadSubjectData fetches a subject, bindChapterData turns the
 * current chapter's group into cards, and card scrolling or swipes write the selected chapter back
 * into the shared state. EventBus events and the sticky LoginSuccessEvent trigger rebinding,
 * content opening or reloading. Two handlers debounce work after scrolling: one updates the
 * selected chapter and the other repositions the side swipe hints.
 */
package com.midero.homeschool.main.ui.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.bindView
import com.midero.homeschool.main.adapter.StudyCardAdapter
import com.midero.homeschool.main.ui.SubjectTheme
import com.midero.homeschool.main.ui.view.SubjectTabView
import com.midero.homeschool.main.ui.activity.StudyDirListSelActivity
import com.midero.homeschool.main.ui.lifecycle.EventbusObserver
import com.midero.homeschool.main.ui.view.StudyCardSlidingView
import com.midero.homeschool.main.viewmodel.VipStudyViewModel
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.bean.UserInfo
import com.midero.homeschool.user.bean.VipStatus
import com.midero.homeschool.user.ui.activity.LoginActivity
import com.midero.homeschool.user.viewmodel.MyAccountViewModel
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.util.setStatusBarColor
import com.midero.homeschool.view.AdmireListView
import com.midero.homeschool.view.IndicatorView
import com.midero.toolkit.util.ViewClickHelper
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.view.BaseRecyclerView
import com.midero.toolkit.view.RectangleDrawable
import chapter.ChapterContentHolder
import chapter.ChapterFlagHolder
import chapter.ContentChapterPair
import chapter.LoginSuccessEvent
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * VIP 系统学习 tab 页面
 */
class TabVipStudyFragment : BaseTabFragment() {
    init {
        // This tab sits at index 0.
        tabIndex = 0
    }

    val scrollView: NestedScrollView by bindView(R.id.scrollView)
    val cardListView: AdmireListView by bindView(R.id.cardListView)

    @Synchronized
    private fun showEditionGrid() {
        // Adds SubjectEditionGridFragment over the editionFragment container with a fade and puts
        // it on the child back stack, so the next loadSubjectData removes it through
        // popChildBackStack.
        val fragment = SubjectEditionGridFragment()
        val childFM = this.childFragmentManager
        childFM.beginTransaction()
                .setCustomAnimations(
                        R.anim.fade_in,
                        R.anim.fade_out
                )
                .add(R.id.editionFragment, fragment, SubjectEditionGridFragment::class.java.simpleName)
                .addToBackStack(null)
                .commit()
    }

    private var chapterAdapter: StudyCardAdapter? = null
    private var contentMinHeight = 0

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_tab_vip_study, container, false)
        rootView = view
        // eventObserver follows this fragment's lifecycle; onStudyChapterChangedEvent routes its
        // events through it.
        lifecycle.addObserver(eventObserver)
        return rootView
    }

    val studyDirButton: ImageView by bindView(R.id.btnStudyDirSel)
    private var cardWidth = 0

    override fun onDelayedLayout() {
        super.onDelayedLayout()

        // Consuming every touch stops taps on the pinned secondary header from reaching the cards
        // beneath it.
        secondaryChapterInfoLayout.setOnTouchListener { _, _ -> true }
        titleSubjectNameView.paint.isFakeBoldText = true
        // This is the height left for cards below the chapter header. For example, a 1600 px
        // scroll view and a 200 px header give 1400; the list's minimum height and the hint
        // centring both use it.
        contentMinHeight = scrollView.measuredHeight - chapterInfoLayout.measuredHeight
        // Each card takes 90% of the list width, so a 1000 px list gives 900 px cards.
        cardWidth = (cardListView.width * 0.9f).toInt()
        cardListView.minimumHeight = contentMinHeight

        studyDirButton.setOnClickListener {
            openStudyDirList(it)
        }

        cardListView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // When scrolling stops, any pending chapter update is replaced by a new one 300 ms
                // later, so only the resting position sets the current chapter.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    chapterHandler.removeMessages(0)
                    chapterHandler.sendEmptyMessageDelayed(0, 300)
                    hideLoadingAnim()
                }
            }
        })
        // 1 is RecyclerView.TOUCH_SLOP_PAGING, the touch slop meant for paging lists.
        cardListView.setScrollingTouchSlop(1)
        (cardListView.layoutManager as LinearLayoutManager).orientation = RecyclerView.HORIZONTAL
        // Snaps the list so that one card settles centred after each fling or drag.
        PagerSnapHelper().attachToRecyclerView(cardListView)
        cardListView.addItemDecoration(BaseRecyclerView.ColorDividerDecoration(
                cardListView.context, 16f
        ).setOrientation(RecyclerView.HORIZONTAL).setFlags(BaseRecyclerView.left or BaseRecyclerView.start or BaseRecyclerView.end).enableDividers())

        setupSubjectTabs()

        // Swipes reported by studyCardSlidingView move to the next or previous chapter after 200
        // ms. A callback value of 1 turns off the first setCanSliding flag and -1 turns off the
        // second, so the view stops offering a swipe past an end.
        studyCardSlidingView.setScrollListener(object : StudyCardSlidingView.ScrollListener() {
            override fun onSwipeLeft() {
                handler.postDelayed({
                    viewModel.goToNextChapter {
                        studyCardSlidingView.setCanSliding(1 != it, -1 != it)
                    }
                }, 200)
            }

            override fun onSwipeRight() {
                handler.postDelayed({
                    viewModel.prevChapter {
                        studyCardSlidingView.setCanSliding(1 != it, -1 != it)
                    }
                }, 200)
            }
        })
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            onNestedScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY)
        })
        // Places the side hints once after layout; later scrolls re-post the same message.
        scrollEdgeHandler.sendEmptyMessageDelayed(100, 300)

        // Logged-in users with a known VIP status open either the VIP home page or the open-VIP
        // page, and a null status makes the tap do nothing. Logged-out users are sent to login.
        ViewClickHelper.throttleClick(vipStatusView) {
            val userBiz = UserBiz.getInstance()
            if (userBiz.isLoggedIn()) {
                val status = VipStudyViewModel.getShare().vipMemberStatus ?: return@throttleClick
                val url = if (status.valid) AppConfig.vipHomePageUrl() else AppConfig.openVipPageUrl()
                MyAccountViewModel.openWebPage(baseActivity, WebViewContract.OpenNewWebPage(), url, status.name?:"", userBiz.getGrade(baseActivity))
                // The sticky LoginSuccessEvent posted a second later reaches
                // onRefreshVipSubjectData and the subscription made in onResume; both reload
                // subject data with the loading overlay.
                baseActivity.handler.postDelayed({
                    EventBusHelper.postStickyEvent(LoginSuccessEvent())
                }, 1000)

                val actionName = {
                    if (status.valid) VipStudyViewModel.ACTION_CARD_OPEN_VIP_HOMEPAGE else VipStudyViewModel.ACTION_CARD_VIEW_OPEN_VIP_PAGE
                }
                VipStudyViewModel.reportStudyAction(baseActivity, actionName())
            } else {
                LoginActivity.navigateToLogin()
            }
        }
        applyThemeColors()

        // Any change to the VIP status list repaints the icon and may show the bubble.
        UserBiz.getInstance().getVipStatusLiveData().observe(this) {
            refreshVipStatus()
        }

        bindChapterData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStudyChapterChangedEvent(event: ChapterFlagHolder) {
        // Passing enabled as bindContent lets a content-driven change show the loading overlay.
        eventObserver.dispatchOrQueue(event){
            if (it is ChapterFlagHolder) {
                bindChapterData(it.enabled)
            }
        }
    }

    override fun onLoaded(savedInstanceState: Bundle?) {
        super.onLoaded(savedInstanceState)
        applyThemeColors()
        loadSubjectData()
        refreshVipStatus()
    }

    override fun onUserInfoChanged(userInfo: UserInfo?) {

    }

    /**
     * Rebuilds the card list for the group that contains the shared current chapter. Within
     * chapterMap[serialLvl1], the entry with serialLvl2 0 supplies the group title and every other
     * entry becomes a card. For example, entries [title, A, B, C] with B current give cards [A, B,
     * C] and a selChapterIndex of 1, read as itemCount - 1 right after B is added.
     */
    private fun bindChapterData(bindContent: Boolean = false) {
        val chapterViewModel = VipStudyViewModel.getShare()
        val curChapter = chapterViewModel.curSelChapter
        // Titles are cleared first, so a group with no serialLvl2 0 entry shows no stale name.
        chapterNameView.text = ""
        titleChapterNameView.text = ""
        if (curChapter == null) {
            // 清除章节处理
            chapterAdapter?.clearItems()
            hideLoadingAnim()
            return
        }
        val studySubject = chapterViewModel.studySubject ?: return
        // A new adapter is made on each bind so that it takes the current subject theme and card
        // width.
        chapterAdapter = StudyCardAdapter(viewModel.getSubjectTheme(), cardWidth)
        cardListView.adapter = chapterAdapter
        val chapterList = studySubject.chapterMap[curChapter.serialLvl1]
        var selChapterIndex = 0
        chapterAdapter?.apply {
            getItems().clear()
            chapterList.forEach {
                if (0 == it.serialLvl2) {
                    chapterNameView.text = it.name
                    titleChapterNameView.text = it.name
                }else {
                    getItems().add(it)
                    // This is an identity comparison: only the object held as the current chapter
                    // counts, not an equal copy.
                    if (it === curChapter) {
                        selChapterIndex = itemCount - 1
                    }
                }
            }

            // The overlay is shown only for a content-driven bind whose card is not the first. It
            // is hidden again when the list goes idle after the scroll.
            if (selChapterIndex > 0 && bindContent) {
                // 由内容切换带来的变化，需要显示loading
                showLoadingAnim()
            }else {
                hideLoadingAnim()
            }
            notifyDataSetChanged()

            // Sets the swipe flags from the edges reported for the current chapter. A nextChapter
            // of 1 blocks one direction and a prevChapter of NO_POSITION (-1) blocks the other.
            viewModel.checkChapterEdge{ prevChapter, nextChapter ->
                studyCardSlidingView.setCanSliding(1 != nextChapter, RecyclerView.NO_POSITION != prevChapter)
            }
            // Scrolls to the selected card after 300 ms, and skips the scroll if the fragment is
            // no longer visible by then.
            handler.postDelayed({
                if (cardListView != null && isVisible) {
                    cardListView.scrollToPosition(selChapterIndex)
                }
            }, 300)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenStudyPointEvent(event: ContentChapterPair) {
        val chapter = event.chapter
        // The event's chapter is made current before its content opens, so the shared state
        // matches what is shown.
        VipStudyViewModel.getShare().setCurSelChapter(chapter, null)
        viewModel.openStudyContent(requireActivity() as BaseActivity, event.content)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenIndependentReadAudio(event: ChapterContentHolder) {
        // Audio reading content opens with type 2, CONTENT_TYPE_AUDIO_READ.
        viewModel.openStudyContent(baseActivity, event.content, CONTENT_TYPE_AUDIO_READ)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshVipSubjectData(event: LoginSuccessEvent) {
        loadSubjectData(true)
    }

    override fun onResume() {
        super.onResume()
        // Each resume subscribes to the sticky LoginSuccessEvent and reloads with the overlay when
        // it is delivered. Card layouts are refreshed 200 ms later.
        EventBusHelper.subscribeStickyEvent(LoginSuccessEvent::class.java) {
            loadSubjectData(true)
        }
        handler.postDelayed({
            refreshVisibleCards()
        }, 200)

    }

    /**
     * Requests a new layout for every card position that has a bound view holder. Positions off
     * screen return null and are skipped. The early return guarantees the do-while starts with at
     * least one item.
     */
    private fun refreshVisibleCards() {
        val count = chapterAdapter?.itemCount ?: 0
        if (count <= 0) {
            return
        }
        var index = 0
        do {
            val holder = cardListView.findViewHolderForAdapterPosition(index)
            holder?.itemView?.requestLayout()
        }while (++index < count)
    }

    /**
     * Hides the empty view and pops any edition grid first, so earlier screens do not linger.
     * checkTaskEditionStatus takes three callbacks. The first loads the subject, then hides the
     * overlay and checks for empty content. The second hides the overlay and opens the edition
     * grid. The third shows UpdateFlowFragment after one second and reloads without the overlay on
     * success. The title is set at once, before any callback runs.
     */
    private fun loadSubjectData(showLoading:Boolean = false) {
        hideCardView()
        popChildBackStack()
        if (showLoading) {
            showLoadingAnim()
        }
        viewModel.checkTaskEditionStatus(baseActivity, {
            viewModel.loadSubjectData(it) {
                hideLoadingAnim()
                checkEmptyContent()
            }
        }, {
            hideLoadingAnim()
            // 弹出版本选择框
            showEditionGrid()
        }, {
            // 检查是否有需要升级的内容
            handler.postDelayed({
                UpdateFlowFragment.show(baseActivity) {
                    // 更新成功
                    loadSubjectData()
                }
            }, 1000)

        })

        titleSubjectNameView.text = viewModel.getCurSubjectName()
    }

    // 没有章节内容时显示空白提示，否则隐藏
    private fun checkEmptyContent() {
        // showCardView is what makes the empty view visible; a null subject also counts as empty.
        val chapterList = VipStudyViewModel.getShare().studySubject?.chapterlist
        if (chapterList.isNullOrEmpty()) {
            showCardView()
        } else {
            hideCardView()
        }
    }

    @Synchronized
    private fun hideCardView() {
        contentEmptyView.visibility = View.GONE
    }

    /**
     * Handles every message it receives in the same way. With contentMinHeight 1400 and a 200 px
     * header, a scrollY of 500 gives 300 + 700 = 1000, and a 100 px tall hint then gets a
     * topMargin of 950. A scrollY of 150 is not past the header, so it gives 150 + 700 = 850.
     */
    private val scrollEdgeHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // 更新左右侧提示区域的位置
            val scrollY = scrollView.getScrollY()
            // 提示区域的位置为内容区域的中心
            val y = (if (scrollY > chapterInfoLayout.measuredHeight) {
                scrollY - chapterInfoLayout.measuredHeight
            } else {
                scrollY
            }) + contentMinHeight / 2f
            studyCardSlidingView.setEdgeAnimBaseY(y)
            val rightLayoutParams = rightHintView.layoutParams as ConstraintLayout.LayoutParams
            rightLayoutParams.topMargin = (y - rightHintView.measuredHeight / 2f).toInt()
            rightHintView.layoutParams = rightLayoutParams

            val leftLayoutParams = leftHintView.layoutParams as ConstraintLayout.LayoutParams
            leftLayoutParams.topMargin = (y - leftHintView.measuredHeight / 2f).toInt()
            leftHintView.layoutParams = leftLayoutParams
        }
    }
    private fun onNestedScrollChanged(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // After 30 dp of scroll the secondary header appears, and above that it is removed.
        // Visibility is written only when it changes.
        if (scrollY >= scrollDistance) {
            if (secondaryChapterInfoLayout.visibility != View.VISIBLE) {
                secondaryChapterInfoLayout.visibility = View.VISIBLE
            }
        }else if (View.GONE != secondaryChapterInfoLayout.visibility) {
            secondaryChapterInfoLayout.visibility = View.GONE
        }
        // Each scroll step pushes the hint update 300 ms further back, so the update runs once
        // scrolling pauses.
        scrollEdgeHandler.removeMessages(100)
        scrollEdgeHandler.sendEmptyMessageDelayed(100, 300)
    }

    /**
     * The adapter makes one tab per SubjectTheme. The saved subject's ordinal is selected, or the
     * first tab when the name matches no theme.
     */
    private fun setupSubjectTabs() {
        val commonNavigator = CommonNavigator(baseActivity)
        commonNavigator.adapter = SubjectTabAdapter(commonNavigator, this)
        subjectTabLayout.navigator = commonNavigator
        val subjectTheme = SubjectTheme.findByName(viewModel.getCurSubjectName())
        subjectTabLayout.selectTab(subjectTheme?.ordinal?:0)
    }

    @Synchronized
    private fun showCardView() {
        // Swallows touches on the empty view and fills it with the current subject's background.
        // The hint always uses the LANGUAGE card colour with 24 dp corners.
        contentEmptyView.setOnTouchListener { _, _ -> true }
        contentEmptyView.visibility = View.VISIBLE
        contentEmptyView.setBackgroundColor(viewModel.getSubjectTheme().backgroundColor)
        RectangleDrawable.applyTo(emptyHintView, SubjectTheme.LANGUAGE.cardBackgroundColor, dpToPx(baseActivity, 24f))
    }
    /**
     * The provider is scoped to the activity, so other fragments of the same activity that ask it
     * receive this instance.
     */
    val viewModel:VipStudyViewModel  by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ViewModelProvider(baseActivity).get(VipStudyViewModel::class.java)
    }

    val subjectTabLayout: IndicatorView by bindView(R.id.subjectTabLayout)
    val vipStatusView: ImageView by bindView(R.id.vipStatusView)
    val titleSubjectNameView: TextView by bindView(R.id.titleSubjectNameView)
    private val headBarLayout: View by bindView(R.id.headBarLayout)
    // 章节内容为空时提示
    val contentEmptyView: ConstraintLayout by bindView(R.id.contentEmptyView)
    // 章节名称
    val chapterInfoLayout: LinearLayout by bindView(R.id.chapterInfoView)
    // 章节名称
    val chapterNameView: TextView by bindView(R.id.chapterNameView)

    val studyCardSlidingView: StudyCardSlidingView by bindView(R.id.studyCardSlidingView)
    // 滚动到边缘时提示用户可以滑动切换题目
    val rightHintView:LinearLayout by bindView(R.id.rightHintView)
    val leftHintView: LinearLayout by bindView(R.id.leftHintView)
    // 二级标题
    val secondaryChapterInfoLayout: LinearLayout by bindView(R.id.secondarySelChapterInfoLayout)

    // 章节名称
    val titleChapterNameView: TextView by bindView(R.id.titleChapterNameView)

    private val eventObserver = EventbusObserver()

    val rootView2: ConstraintLayout by bindView(R.id.vipStudyRootView)

    val emptyHintView: TextView by bindView(R.id.emptyHintTxtView)


    val loadAnimView: ConstraintLayout by bindView(R.id.loadAnimView)

    val loadAnimImgView: LottieAnimationView by bindView(R.id.loadAnimImgView)
    /**
     * loadingFlag is set while the overlay is showing. showLoadingAnim returns early when it is
     * already set, so repeated calls do not reload the animation.
     */
    @Volatile
    private var loadingFlag: Boolean = false
    private fun showLoadingAnim() {
        synchronized(this) {
            if (loadingFlag) {
                return
            }
            loadingFlag = true
            loadAnimView.setOnTouchListener { _, _ -> true }
            loadAnimView.visibility = View.VISIBLE
            loadAnimView.setBackgroundColor(viewModel.getSubjectTheme().backgroundColor)
            loadAnimImgView.setRepeatCount(LottieDrawable.INFINITE)
            // The looping animation is loaded from assets each time the overlay opens, and it
            // starts once the composition arrives.
            LottieCompositionFactory.fromAsset(activity, "AeAnimation/LoadingHula.json")
                    .addListener {
                        loadAnimImgView.setComposition(it)
                        loadAnimImgView.playAnimation()
                    }
        }
    }
    private fun hideLoadingAnim() {
        synchronized(this) {
            loadingFlag = false
            loadAnimView.visibility = View.GONE
        }
    }

    @Synchronized
    private fun popChildBackStack() {
        // 清除子页面
        childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    /**
     * Requests one pop per current back stack entry. Each popBackStack call is asynchronous, so
     * the pops run later on the main thread.
     */
    fun clearChildBackStack() {
        val childFragmentManager = childFragmentManager
        val count = childFragmentManager.backStackEntryCount
        repeat(count) {
            childFragmentManager.popBackStack()
        }
    }

    private fun applyThemeColors() {
        val name = viewModel.getCurSubjectName()
        val subjectTheme = SubjectTheme.findByName(name)
        // An unknown subject name falls back to LANGUAGE, so a theme is always set before the
        // colours are read.
        viewModel.setSubjectTheme(subjectTheme ?: SubjectTheme.LANGUAGE)
        val theme = viewModel.getSubjectTheme()
        val requireActivity =  requireActivity()
        requireActivity.setStatusBarColor(theme.backgroundColor)

        rootView2.setBackgroundColor(theme.backgroundColor)

        secondaryChapterInfoLayout.setBackgroundColor(theme.backgroundColor)
    }

    companion object {
        private const val CONTENT_TYPE_AUDIO_READ = 2
        /**
         * The message id chapterHandler acts on; it matches the sendEmptyMessageDelayed(0, 300) in
         * the scroll listener.
         */
        private const val CHAPTER_SCROLL_CHANGE = 0
    }

    private fun openStudyDirList(view:View) {
        StudyDirListSelActivity.start(requireActivity() as BaseActivity)
    }

    /**
     * 30 dp in pixels, computed on first use by onNestedScrollChanged.
     */
    private val scrollDistance : Int by lazy {
        dpToPx(baseActivity, 30f);
    }
    private val chapterHandler = object :Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == CHAPTER_SCROLL_CHANGE) {
                if (cardListView != null && cardListView.layoutManager != null) {
                    // The result is -1 while no card is fully visible, which the bounds check
                    // below rejects. The card found becomes the shared current chapter.
                    val position = (cardListView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                    if (chapterAdapter?.getItems() != null) {
                        if (position >= 0 && position < (chapterAdapter!!.itemCount)) {
                            val item = chapterAdapter!!.getItems()[position]
                            if (item != null) {
                                VipStudyViewModel.getShare().setCurSelChapter(item, null)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the status for the current subject and stores it in the shared view model, where
     * the VIP icon click reads it. A valid VIP gets the subject icon for LANGUAGE or MATHEMATICS
     * and keeps its previous icon for any other subject. Expired, non-VIP and unknown statuses all
     * get the open icon.
     */
    private fun refreshVipStatus() {
        val theme = viewModel.getCurSubjectName()
        val vipStatuesList = UserBiz.getInstance().getVipStatusLiveData().value
        val status = vipStatuesList?.findVipMemberStatus(theme)
        VipStudyViewModel.getShare().vipMemberStatus = status
        if (status != null) {
            if (status.isVip) {
                if (status.valid) {
                    when(theme) {
                        SubjectTheme.LANGUAGE.subjectName -> {
                            vipStatusView.setImageResource(R.mipmap.vipstudy_memeber_status_language)
                        }
                        SubjectTheme.MATHEMATICS.subjectName -> {
                            vipStatusView.setImageResource(R.mipmap.vipstudy_memeber_status_math)
                        }
                    }
                }else {
                    vipStatusView.setImageResource(R.mipmap.vipstudy_memeber_status_open)
                }
            }else {
                vipStatusView.setImageResource(R.mipmap.vipstudy_memeber_status_open)
            }
        }else {
            vipStatusView.setImageResource(R.mipmap.vipstudy_memeber_status_open)
        }
        // The bubble is offered only when the fragment has loaded and is both resumed and visible.
        if (isLoaded) {
            if (isResumed && isVisible) {
                viewModel.showVipBubbleIfNeeded(vipStatusView, theme)
            }

        }

    }

    /**
     * A function object that always allows sliding in the first direction and blocks the second
     * only when given -1.
     */
    class PreviousPageSlidingAction  constructor(val fragment: TabVipStudyFragment) :Function1<Int, Unit>{
        override fun invoke(curTabIndex:Int) {

            fragment.studyCardSlidingView.setCanSliding(true,-1!=curTabIndex)

        }
    }
    /**
     * Consumes every touch it receives, as TouchBlocker and TouchBlocker3 do.
     */
    object TouchBlocker2:View.OnTouchListener{
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            return true
        }
    }
    object TouchBlocker3:View.OnTouchListener{
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            return true

        }
    }

    object TouchBlocker: View.OnTouchListener {
        override fun onTouch(v:View?,event:MotionEvent?):Boolean{
            return true
        }
    }
    class SubjectTabAdapter(commonNavigator: CommonNavigator, val fragment: TabVipStudyFragment): CommonNavigatorAdapter() {
        /**
         * Builds a label from the VIP state. A valid VIP gets the current subject's label for
         * LANGUAGE or MATHEMATICS, or an empty string for other subjects; an expired VIP gets the
         * expiry label and a non-VIP the open label.
         */
        class ActionNameFunction constructor(val status: VipStatus.VipMemberStatus, val fragment: TabVipStudyFragment) :Function0<String>{
            override fun invoke():String {
                val actionName:String
                if(status.isVip){
                    val studyLabel=fragment.viewModel.getCurSubjectName()
                    actionName=(if(status.valid) {
                            (if(SubjectTheme.LANGUAGE.subjectName==studyLabel) "语文icon" else (if(SubjectTheme.MATHEMATICS.subjectName==studyLabel) "数学icon" else ""))
                    } else "过期")
                }else{
                    actionName = ("开通")
                }
                return actionName
            }
        }
        val commonNavigator=commonNavigator

        /**
         * Returning null leaves the tab row with no pager indicator.
         */
        override fun getIndicator(context: Context): IPagerIndicator? {
            return null
        }

        override fun getCount():Int {
            return SubjectTheme.values().size
        }
        override fun getTitleView(context: Context, position: Int): IPagerTitleView {
            var curTheme:SubjectTheme = SubjectTheme.values()[position]
            val titleView = SubjectTabView(context)
            titleView.text=curTheme.subjectName
            // The theme stored as the tag identifies the tab when it is clicked.
            titleView.setTag(curTheme)
            // Selects the tab in the navigator and saves the subject name before refreshing the
            // theme, the data and the VIP icon. Those later calls read the name back via
            // getCurSubjectName, so the save comes first.
            titleView.setOnClickListener {
                var curSubjectTheme:SubjectTheme? = titleView.getTag() as SubjectTheme
                curSubjectTheme.let{
                    commonNavigator.onPageSelected(curSubjectTheme!!.ordinal)
                    fragment.viewModel.saveCurSubjectName(curSubjectTheme.subjectName)
                    fragment.applyThemeColors()
                    fragment.loadSubjectData(true)
                    fragment.refreshVipStatus()

                }

            }


            return titleView
        }

    }
}

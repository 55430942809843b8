package com.midero.homeschool.main.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.midero.homeschool.R
import com.midero.homeschool.bindView
import com.midero.homeschool.main.ui.SubjectTheme
import com.midero.homeschool.main.ui.view.SubjectTabView
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.bean.UserInfo
import com.midero.homeschool.user.bean.VipStatus
import com.midero.homeschool.view.PullRefreshView
import k9.a_2
import k9.c_2
import k9.d_2
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

/**
 * Study tab. It shows subject study cards in a ViewPager2 with tabs, VIP status, and a
 * pull-to-refresh that reloads everything.
 */
class TabVipStudyFragment :BaseTabFragment(){
    val viewModel: TabVipViewModel by viewModels()
    val studyCardSlidingView: StudyCardSlidingView by bindView(R.id.studyCardSlidingView)
    private val layVipStatus: View by bindView(R.id.layVipStatus)
    private lateinit var studyCardAdapter: StudyCardAdapter
    lateinit var studyCardViewPager: ViewPager2
    lateinit var studyCardTabLayout: TabLayout

    /**
     * getData can run before onLoaded creates the adapter, hence the isInitialized check.
     */
    override fun getData() {
        super.getData()
        if(this::studyCardAdapter.isInitialized){
            studyCardAdapter.clearData()
        }
        loadSubjectData(true)
        refreshVipStatus()
        viewModel.requestStudyRecommend()
    }
    /**
     * There is no isInitialized check here, so this relies on onLoaded having created the adapter
     * first.
     */
    override fun onUserInfoChanged(userInfo: UserInfo?) {
        //未登录时用户信息变更，清空学习卡
        if( userInfo==null){
            studyCardAdapter.clearData()
        }
        viewModel.clearSubData()
        super.onUserInfoChanged(userInfo)
    }

    /**
     * 刷新学科主题颜色
     * 学习卡刷新
     */
    private fun refreshThemeColors() {
        val currentSubject:String = viewModel.getCurrentSubjectName()
        // The type is a non-null String, so only an empty name falls back to colorPrimary. The
        // card colours below are still taken from currentSubject.
        if(currentSubject.isNullOrEmpty()){
            rootView.setBackgroundColor(ResourceUtil.getColor(R.color.colorPrimary) )
        }else{
            rootView.setBackgroundColor(ResourceUtil.getColor(currentSubject.subjectColorRes))
        }
        //更新学习卡背景
        studyCardAdapter.backgroundRes=currentSubject.subjectBackgroundRes
        studyCardAdapter.textColor=ResourceUtil.getColor(currentSubject.subjectColorRes)
    }


    lateinit var btnBuySubject:TextView
    lateinit var llBuySubject:View

    /**
     * adapter初始化，设置一些布局的监听
     */
    override fun onLoaded(savedInstanceState: Bundle?) {

        // Each !! throws if the view is gone or the id is missing from the layout. These fields
        // must be assigned before initViewModel, whose observers write to them.
        btnPay = view?.findViewById<TextView>(R.id.btnPay)!!
        tvPrice = view?.findViewById<TextView>(R.id.btnPay)!!
        tvPriceOld = view?.findViewById<TextView>(R.id.tvPriceOld)!!
        tvVipCountDown = view?.findViewById<TextView>(R.id.tvVipCountDown)!!
        tvVipExpireTime = view?.findViewById<TextView>(R.id.tvVipExpireTime)!!
        tvStudyTitle = view?.findViewById<TextView>(R.id.tvStudyTitle)!!

        btnBuySubject = view?.findViewById<TextView>(R.id.btnBuySubject)!!
        llBuySubject = view?.findViewById<View>(R.id.llBuySubject)!!

        super.onLoaded(savedInstanceState)


        initSubjectNavigator(viewModel.getCurrentSubjectName())
        refreshThemeColors()
        initViewModel()
        // A study card click selects page 0, and a recommendation click selects page 1.
        studyCardAdapter=StudyCardAdapter(baseActivity,object :StudyCardAdapter.StudyCardClickListener{
            override fun onClickStudyCard() {
                rootView.findViewById<ViewPager2>(R.id.studyCardViewPager).currentItem = 0
            }

            override fun onClickStudyRecommend() {
                rootView.findViewById<ViewPager2>(R.id.studyCardViewPager).currentItem = 1
            }

        })
        rootView.findViewById<StudyCardSlidingView>(R.id.studyCardSlidingView).onSlidingActionListener=object :StudyCardSlidingView.OnSlidingActionListener{
            override fun onVerticalMove(touchY: Float, dis: Float) {
            }

            override fun onTouchDown(touchX: Float, touchY: Float) {
            }

            override fun onTouchUp(touchX: Float, touchY: Float) {
                sendBehaviour(BehaviourConstants.SLIDE_STUDY_CARD)
            }

        }
        rootView.findViewById<StudyCardSlidingView>(R.id.studyCardSlidingView).onSlidingListener = PreviousPageSlidingAction(this)

        studyCardViewPager=rootView.findViewById(R.id.studyCardViewPager)
        studyCardViewPager.adapter=studyCardAdapter
        // Keeps up to two pages on each side of the current one alive.
        studyCardViewPager.offscreenPageLimit=2

        studyCardTabLayout=rootView.findViewById(R.id.studyCardTabLayout)
        var studyCardTabMediator=TabLayoutMediator(studyCardTabLayout,studyCardViewPager){
            tab:TabLayout.Tab,i:Int->
            if(this@TabVipStudyFragment::studyCardAdapter.isInitialized){
                tab.text= studyCardAdapter.getPageTitlte(i)
            }
        }
        studyCardTabMediator.attach()
        studyCardViewPager.registerOnPageChangeCallback(object :ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(i: Int) {
                studyCardSlidingView.setCanSliding(true,-1!=i)
                sendBehaviour(BehaviourConstants.SHOW_STUDY_CARD,i)
                scrollStudyCard(i)
            }
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {
                // Sliding is disabled while the scroll starts from page 1.
                studyCardSlidingView.setCanSliding(1!=i,true)
                super.onPageScrolled(i, v, i1)
            }

        })

        studyCardTabLayout.addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Behaviour is reported only while the tab is active, so tab changes made while it
                // is hidden are not sent.
                if(isActive){
                    sendBehaviour(BehaviourConstants.SHOW_STUDY_CARD,tab!!.position)
                }
            }
        })
        pullRefreshView?.let{
            it.scrollListener=object :PullRefreshView.ScrollListener{
                override fun onPulled(pulledPercent: Int) {
                    // Sliding is allowed only at rest. Each return to rest (percent ≤ 0) clears
                    // the subject data and the adapter, then requests subject, VIP and
                    // recommendation data again.
                    rootView.findViewById<StudyCardSlidingView>(R.id.studyCardSlidingView).setCanSliding(true,0>=pulledPercent)
                    if(0 >= pulledPercent ){
                        viewModel.clearSubData()
                        studyCardAdapter.clearData()
                        loadSubjectData(true)
                        refreshVipStatus()
                        viewModel.requestStudyRecommend()
                    }
                }

                override fun onRefresh() {
                    loadSubjectData(true)
                    refreshVipStatus()
                    viewModel.requestStudyRecommend()
                }

                override fun onScrolled(pulledPixel: Int) {
                }

            }
        }

    }

    /**
     * Listener installed on studyCardSlidingView. It is called with a tab index, and the second
     * flag turns false only when that index is -1.
     */
    class PreviousPageSlidingAction  constructor(val fragment: TabVipStudyFragment) :Function1<Int, Unit>{
        override fun invoke(curTabIndex:Int) {

            fragment.studyCardSlidingView.setCanSliding(true,-1!=curTabIndex)

        }
    }
    lateinit var tvStudyTitle: TextView
    lateinit var btnPay: TextView
    lateinit var tvPrice: TextView
    lateinit var tvPriceOld: TextView
    lateinit var tvVipCountDown: TextView
    lateinit var tvVipExpireTime: TextView

    private fun initViewModel() {

        viewModel.studyCardSubData.observe(this, Observer {
            // When subData is null, the VIP status block and the study title are hidden.
            subData -> (if(subData!= null) true else false).let{
                layVipStatus.visibility=if(it)View.VISIBLE else View.GONE
                tvStudyTitle.visibility = if(it) View.VISIBLE else View.GONE
                if(it){
                    studyCardAdapter.updateSubjectData(subData)
                }
        }


        })

        viewModel.studyCardAiData.observe(this, Observer {
            aiGg -> (if(aiGg!= null) true else false).let{
                if(it){
                    studyCardAdapter.updateAiCardData(aiGg)
                }
            }
        })

        viewModel.subThemeLiveData.observe(this, Observer { sub -> refreshThemeColors() })
        viewModel.showGoHomeworkLive.observe(this, Observer { showGoHomework -> onShowGoHomework(showGoHomework) })

        viewModel.vipStatusLiveData.observe(this, Observer {vipStatus->
                if(vipStatus!=null) {
                    (vipStatus.vip_status?: VipStatus.NO).let {

                        (it == VipStatus.VIP && ("num".equals(vipStatus.vip_type))).let {
                            llBuySubject.visibility = if(it) View.VISIBLE else View.GONE
                            layVipStatus.visibility = if(it) View.GONE else View.VISIBLE

                        }

                        var currentSubject = ((viewModel.getCurrentSubjectName() ?: SubjectTheme.LANGUAGE.subjectName))

                        (currentSubject == SubjectTheme.ENGLISH.subjectName).let {
                            studyCardViewPager.setCurrentItem(2,false)
                            studyCardAdapter.showWs()
                        }
                    }
                }else if(UserBiz.getInstance().isLoggedIn()){
                    refreshVipStatus()
                }

        })

    }

    private fun refreshVipStatus() {
        // VIP status is requested only for real students.
        if(UserInfo.isRealStudent()){
            viewModel.requestVipStatus()
        }
    }
    private fun onShowGoHomework(showWs: Boolean?) {
    }

    override fun onResume() {
        super.onResume()
        if(UserBiz.getInstance().isLoggedIn()){
            // With no card data, recommendations are requested as well. Like the earlier methods,
            // this needs the adapter from onLoaded.
            if(!studyCardAdapter.hasData()){
                loadSubjectData(true)
                viewModel.requestStudyRecommend()
            }
            loadSubjectData(true)
        }
    }
    private fun initSubjectNavigator(currentSubjectName:String?) {

        // If the current subject is the default one, it switches to the second subject.
        if (currentSubjectName.equals(viewModel.getDefaultSubjectEnum().subjectName)) {
            viewModel.updateCurrentSubjectName(viewModel.getSecondSubjectEnum().subjectName)
        }

    }

    private fun loadSubjectData(needRequestData: Boolean = false) {
        if(!UserBiz.getInstance().isLoggedIn()){
            return
        }
        // A null subject name is treated as LANGUAGE. The value read back can still be the one
        // from before the request, and the studyCardSubData observer also updates the adapter.
        if(SubjectTheme.MATHEMATICS.subjectName == (viewModel.getCurrentSubjectName()?: SubjectTheme.LANGUAGE.subjectName)){
            var studyCardSubData = viewModel.studyCardSubData.value
            if(needRequestData||null==studyCardSubData){
                viewModel.requestSubData(if(UserBiz.getInstance().isLoggedIn()) UserInfo.getGradeKey() else 0)
            }
            studyCardSubData= viewModel.studyCardSubData.value
            studyCardAdapter.updateSubjectData(studyCardSubData)
            return
        }
        handler.postDelayed({ loadSubjectData(true) }, 0L)
    }


    /**
     * Reported only for a logged-in user once the adapter exists. type is the page index, and a
     * null page title sends nothing.
     */
    private fun sendBehaviour(behaviourEventName:String, type: Int=0) {
        if (UserBiz.getInstance().isLoggedIn()) {
            if(this::studyCardAdapter.isInitialized){
                val curGotoType=studyCardAdapter.getPageTitlte(type)
                curGotoType?.let { viewModel.sendBehaviour(it,behaviourEventName) }
            }
        }
    }


    /**
     * Makes the selected card's page title the current subject name, but only when a subject name
     * is already set.
     */
    private fun scrollStudyCard(type: Int=0) {
        if (this::studyCardAdapter.isInitialized) {
            val curGotoType=studyCardAdapter.getPageTitlte(type)
            curGotoType?.let {


                viewModel.getCurrentSubjectName()?.let { subjectName ->
                        viewModel.updateCurrentSubjectName(it)
                }
            }
        }
    }





    override protected fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState:Bundle?):View {
        rootView = inflater.inflate(R.layout.fragment_study, container, false)
        val commonNavigator = CommonNavigator(baseActivity)
        commonNavigator.adapter = SubjectTabAdapter(commonNavigator,this)
        initDrawer(rootView)
        return rootView
    }
    private fun initDrawer(rootView: View) {
        // TouchBlocker3 consumes every touch, so nothing under the buy-subject bar receives it.
        llBuySubject.setOnTouchListener(TouchBlocker3)
        btnBuySubject.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // If the host is not a BaseMainActivity, the cast throws, the exception is
                // swallowed and the click does nothing.
                try {
                    ((baseActivity as BaseMainActivity))?.onOpenVipDrawer()
                } catch (e:Exception){}
            }

        })

    }
    /**
     * Returning true consumes every event.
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
    class SubjectTabAdapter(commonNavigator: CommonNavigator, val fragment: TabVipStudyFragment): a_2() {
        /**
         * Label rules. A valid VIP gets "语文icon" or "数学icon" for language or mathematics and ""
         * for other subjects. An expired VIP gets "过期", and a non-VIP gets "开通".
         */
        class ActionNameFunction constructor(val status: VipStatus.VipMemberStatus, val fragment: TabVipStudyFragment) :Function0<String>{
            override fun invoke():String {
                val actionName:String
                if(status.isVip){
                    val studyLabel=fragment.viewModel.getCurrentSubjectName()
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

        override fun b(context: Context): c_2? {
            return null
        }

        /**
         * One tab per SubjectTheme in declaration order, so a tab's position equals its theme's
         * ordinal.
         */
        override fun a():Int {
            return SubjectTheme.values().size
        }
        override fun c(context: Context, position: Int): d_2 {
            var curTheme:SubjectTheme = SubjectTheme.values()[position]
            val titleView = SubjectTabView(context)
            titleView.text=curTheme.subjectName
            // The tag carries the theme, so the click handler reads this tab's own theme.
            titleView.setTag(curTheme)
            titleView.setOnClickListener {
                var curSubjectTheme:SubjectTheme? = titleView.getTag() as SubjectTheme
                curSubjectTheme.let{
                    commonNavigator.onPageSelected(curSubjectTheme!!.ordinal)
                    fragment.viewModel.updateCurrentSubjectName(curSubjectTheme.subjectName)
                    fragment.refreshThemeColors()
                    fragment.loadSubjectData(true)
                    fragment.refreshVipStatus()

                }

            }


            return titleView
        }

    }

}

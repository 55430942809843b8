/*
 * Hosts the discovery tab: a web page loaded from AppConfig inside a pull-to-refresh container,
 * plus search and scan shortcuts and an optional ad popup. Views are wired in onDelayedLayout, and
 * onLoaded pushes the first data into the page and may show an ad. loadWebData sends the current
 * context data into the page and records the grade it sent. onResume compares that grade with the
 * current one and resends on a change, while pulling to refresh always resends. The shared lock
 * serialises these resends together with the grade bookkeeping.
 */
package com.midero.homeschool.main.ui.fragment

import android.animation.ValueAnimator
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieListener
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.ad.ADHelper
import com.midero.homeschool.ad.bean.ADBean
import com.midero.homeschool.bindView
import com.midero.homeschool.main.bean.WebBaseData
import com.midero.homeschool.main.ui.activity.SearchBookAct
import com.midero.homeschool.main.ui.view.CustomWebView
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.main.webengine.WebViewHelper
import com.midero.homeschool.qrcode.ui.activity.ScannerActivity
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.bean.UserInfo
import com.midero.homeschool.view.PullRefreshView
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.toJsonString
import dialog.DialogAd
import preference.PreferenceHelper
import kotlin.LazyThreadSafetyMode

class TabDiscoveryFragment :BaseTabFragment(){

    private val webContent:CustomWebView by bindView(R.id.webContent)
    private val pullAnimView:LottieAnimationView by bindView(R.id.pullAnimView)
    private val pullRefreshView:PullRefreshView by bindView(R.id.pullRefreshView)
    private val llSearch:LinearLayout by bindView(R.id.llSearch)
    private val llScan:LinearLayout by bindView(R.id.llScan)
    /**
     * 缓存的用户或者年级数据
     */
    @Volatile
    private var cachedUserVersion: Int = 0

    /**
     * Created on first use, in onDelayedLayout or loadWebData, and bound to the page's web view.
     */
    private val webViewHelper: WebViewHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        WebViewHelper(baseActivity, webContent)
    }

    /**
     * Marks this fragment as the tab at index 1.
     */
    init {
        tabIndex = 1
    }
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState:Bundle?):View{
        rootView = inflater.inflate(R.layout.fragment_tab_discovery, container, false)
        return rootView
    }

    override fun onDelayedLayout() {
        super.onDelayedLayout()
        // The web view observes this fragment's lifecycle, so it receives the fragment's lifecycle
        // callbacks.
        lifecycle.addObserver(webContent)

        // The pull animation loops until onPulled cancels it. Its composition is filled in
        // asynchronously, so a pull made before it arrives plays an empty view.
        pullAnimView.repeatCount = ValueAnimator.INFINITE
        LottieCompositionFactory.fromAsset(baseActivity,"AeAnimation/LoadingHula.json")
                .addListener( object: LottieListener<LottieComposition>{
                    override fun onResult(lottieComposition: LottieComposition) {
                        pullAnimView.setComposition(lottieComposition)
                    }
                })
        webViewHelper.setEventUIHandler(object : WebViewContract.IEventUIHandler() {
            override fun passDataToApp(action: Int,bundle: JsonObject?): String {
                when(action){
                    // Action 64 from the page collapses the pull-to-refresh header; other actions
                    // are ignored, and every action returns an empty string. Posting with zero
                    // delay runs the collapse on the handler's thread after this call has
                    // returned.
                    64->{
                        handler.postDelayed({
                            if(pullRefreshView!=null){
                                pullRefreshView.collapse()
                            }
                        },0L)
                    }
                }
                return ""
            }

        })
        webContent.loadUrl(AppConfig.getDiscoveryUrl())
        llSearch.setOnClickListener {onSearchClick(it) }
        llScan.setOnClickListener {onScanClick(it) }
        pullRefreshView.setScrollListener(object:PullRefreshView.ScrollListener{
            override fun onScrolled(pulledPixel: Int) {
            }

            // A pulledPercent of 0 means the header is back in place, so the looping animation
            // stops. Any other value starts it, and the isAnimating checks stop it restarting on
            // every pull step.
            override fun onPulled(pulledPercent: Int) {
                if(pulledPercent==0){
                    if(pullAnimView.isAnimating){
                        pullAnimView.cancelAnimation()
                    }
                }else{
                    if(!pullAnimView.isAnimating){
                        pullAnimView.playAnimation()
                    }
                }
            }

            override fun onRefresh() {
                synchronized(lock){
                loadWebData()
                }
            }

        })
    }

    override fun onUserInfoChanged(userInfo: UserInfo?) {
    }

    /**
     * cachedUserVersion holds the grade last sent to the page. For example, if grade 3 was sent
     * and the user switched to grade 4 elsewhere, then on return 3 != 4, so the page is reloaded
     * and the cache becomes 4.
     */
    override fun onResume() {
        super.onResume()
        synchronized(lock){
            val currentGrade = UserBiz.getInstance().getGrade(baseActivity)
            //年级变化
            if(cachedUserVersion != currentGrade ){
                loadWebData()
            }
        }
    }
    /**
     * Guards loadWebData calls from onLoaded, onResume and the pull refresh, so the send and the
     * grade record happen together.
     */
    private val lock = Object()
    override fun onLoaded(savedInstanceState: Bundle?) {
        super.onLoaded(savedInstanceState)
        synchronized(lock){
        loadWebData()
        }
        showAdPopupIfNeeded()
    }

    /**
     * Shows at most one ad dialog. It needs a logged-in user, a per-user show count below
     * ADHelper.popMaxCount and a cached ad list in preferences; if the list is empty or cannot be
     * parsed, nothing happens.
     */
    private fun showAdPopupIfNeeded() {
        if(!UserBiz.getInstance().isLoggedIn()){
            return
        }
        // A missing user or user id falls back to an empty string as the key for the counters.
        val userId=userInfo?.userId?:""
        //达到最大弹出次数的不弹出
        if (ADHelper.getPopShowTimes(baseActivity,userId) >= ADHelper.popMaxCount) {
            return
        }
        //从缓存中获取广告数据
        val adDataListString = PreferenceHelper.get(baseActivity, "ad_pop_data", "", "AD_USER_DATA")
        if(TextUtils.isEmpty(adDataListString)){
            return
        }
        val adBeanList:ArrayList<ADBean>? = JsonHelper.fromJsonStringToList(adDataListString, AdBeanListTypeToken())
        if(adBeanList==null || adBeanList.size == 0){
            return
        }
        var curADBean:ADBean?=null

        // Picks the first ad in list order that is within its time range, has been closed fewer
        // than startMaxCount times and is not marked read. Once one ad qualifies, the later ads
        // are not examined.
        for(adBean in adBeanList){
            if(!ADHelper.isInTimeRange(adBean)){
                continue
            }
            //超过最大关闭次数的不弹出
            val userId=userInfo?.userId?:""
            if (ADHelper.getPopCloseTimes(baseActivity,userId,adBean) >= ADHelper.startMaxCount) {
                continue
            }
            //已经阅读过的不弹出
            val userId2=userInfo?.userId?:""
            if(ADHelper.isPopRead(baseActivity,userId2,adBean)){
                continue
            }
            curADBean = adBean
            break
        }
        // If no ad passed every check, nothing is shown.
        if(curADBean!=null){
            val dialogAd = DialogAd();
            dialogAd.setAdBean(curADBean)
            dialogAd.show(baseActivity.supportFragmentManager, "");
        }
    }

    /**
     * Subclassing TypeToken captures the full generic type ArrayList<ADBean>, which a plain class
     * literal would lose to erasure.
     */
    private class AdBeanListTypeToken: TypeToken<ArrayList<ADBean>>(){}
    private fun onSearchClick(view:View){
        SearchBookAct.start((activity as BaseActivity))
    }
    private fun onScanClick(view:View){
        ScannerActivity.start(activity as BaseActivity)
    }
    private fun loadWebData() {
        // Passes function id 20 with the page data serialised to JSON, then records the grade so
        // onResume can detect a later change.
        webViewHelper.callJsFunction(20, WebBaseData.generate(requireContext()).toJsonString(true))
        cachedUserVersion = UserBiz.getInstance().getGrade(baseActivity)
    }

}

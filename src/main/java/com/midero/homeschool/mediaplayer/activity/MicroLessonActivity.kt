/*
 * Plays a micro-lesson video in an Aliyun player view above a web page and keeps the two in step.
 * The current VideoInfo comes from a serialized intent extra, or by product id from saved history,
 * with a network request for the product's videos as the fallback. Each of these paths ends in
 * setupPlayer, which either blocks playback with a VIP prompt or hands the player a local source.
 * The page URL is filled from the current video's ids; the page sends new video info back on
 * channel 53, and the activity calls the page on channel 9 when playback ends and on channel 7
 * after a successful payment. Payment results arrive by EventBus and go through the
 * lifecycle-bound EventbusObserver.
 */
package com.midero.homeschool.mediaplayer.activity

import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import app.binding.MicroLessonBinding
import chapter.PreProductRequest
import com.aliyun.vodplayer.media.AliyunLocalSource
import com.google.gson.JsonObject
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.discovery.biz.DiscoveryBiz
import com.midero.homeschool.discovery.biz.VideoHistoryBiz
import com.midero.homeschool.feedbackcenter.activity.FAQFeedbackActivity
import com.midero.homeschool.feedbackcenter.bean.FAQPreBean
import com.midero.homeschool.main.ui.lifecycle.EventbusObserver
import com.midero.homeschool.main.ui.view.CustomDialog2
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.main.webengine.WebViewHelper
import com.midero.homeschool.mediaplayer.bean.VideoInfo
import com.midero.homeschool.mediaplayer.biz.MediaBiz
import com.midero.homeschool.mediaplayer.utils.NetWatchdog
import com.midero.homeschool.mediaplayer.utils.ScreenSizeUtils
import com.midero.homeschool.mediaplayer.view.AliyunPlayerView
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.ui.activity.LoginActivity
import com.midero.homeschool.user.viewmodel.MyAccountViewModel
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.DeviceInfo
import com.midero.homeschool.util.showToast
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.toJsonString
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject
import settlement.FlagHolder

/**
 * 微课播放页
 */
class MicroLessonActivity : BaseActivity() {
    /**
     * Assigned in init() during onCreate, so the JS callbacks in reportPlayEnd and the payment
     * handler must not run before then.
     */
    private lateinit var webViewHelper: WebViewHelper
    /**
     * Current video, null until initData or an async load delivers one; loadPageUrl, buyVip and
     * the FAQ button all return early while it is null.
     */
    private var videoInfo: VideoInfo? = null
    /**
     * Keeps the VIP dialog from stacking; it is set true after the dialog is shown and reset by
     * either dialog button.
     */
    private var dialogShowing = false
    private val eventbusObserver = EventbusObserver()

    /**
     * The hide argument is ignored: whenever the floating dragger exists, its close button is
     * hidden.
     */
    override fun hideFloatingDragger(hide: Boolean) {
        floatingDragger?.hideCloseButton()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayoutForOrientation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(vBinding.root)
        lifecycle.addObserver(eventbusObserver)
        // init must run before initData, because initData may reach setupPlayer, and the prepared
        // listener has to be on the player before a source is set.
        init()
        initData()
    }

    override fun onDestroy() {
        // Runs before the player is destroyed, because it reads currentPosition from the player.
        saveLastPlayInfo()
        vBinding.playerView.onDestroy()
        super.onDestroy()
    }

    override fun onGlobalLayoutComplete(rootView: View) {
        super.onGlobalLayoutComplete(rootView)
        // The page is loaded only after layout completes; if videoInfo is still null at that
        // point, loadPageUrl does nothing and the later load paths call it again.
        loadPageUrl()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // When the player view does not consume the key (returns false), this returns false
        // without asking super; only a true result falls through to the default handling.
        return if (!vBinding.playerView.onKeyDown(keyCode, event)) {
            false
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onResume() {
        super.onResume()
        updateLayoutForOrientation()
        vBinding.playerView.onResume()
    }

    override fun onStart() {
        super.onStart()
        updateFloatingDragger()
    }

    override fun onStop() {
        super.onStop()
        vBinding.playerView.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onThirdpartyPayCompleted(payFlagResult: FlagHolder) {
        eventbusObserver.dispatchOrQueue(payFlagResult) {
            val result = it as FlagHolder
            // A FlagHolder whose flag is false means the payment did not succeed, so nothing
            // changes.
            if (!result.flag) {
                return@dispatchOrQueue
            }

            // Channel 7 with empty parameters tells the page that payment finished.
            webViewHelper.callJsFunction(7, "")

            // Marking the video playable sends setupPlayer down the source branch instead of the
            // VIP prompt, and then the page is reloaded with the same ids.
            videoInfo?.canPlay = true
            setupPlayer(videoInfo)

            loadPageUrl()
            UserBiz.INSTANCE.checkVipStatus(this) {}

            // If videoInfo is null, the product id becomes "" and salesPackType.toString() gives
            // the text "null".
            DiscoveryBiz.getInstance().putUseProductData(
                this,
                videoInfo?.productId ?: "",
                videoInfo?.salesPackType.toString()
            )
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        updateLayoutForOrientation()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProductBuySucceedMessage(msg: PreProductRequest?) {
    }

    companion object {
        /**
         * 打开微课播放页
         */
        fun startWithVideo(context: BaseActivity, videoInfo: VideoInfo?) {
            val data = Bundle()
            // The extra is added only when videoInfo is non-null; without it, initData finds
            // neither key and nothing is loaded.
            videoInfo?.let { data.putSerializable("video_info", videoInfo) }
            ActivityStack.startActivity(
                context,
                MicroLessonActivity::class.java,
                data,
                -1
            )
        }

        /**
         * 打开微课播放页，通过产品id获取微课进行播放。
         */
        fun startWithProduct(context: BaseActivity, productId: String, salePackType: String) {
            // The toast is shown only when there is no network and no history result; otherwise
            // the activity opens even with a null result, because it reloads by product id itself.
            VideoHistoryBiz.loadVideoInfo(context, productId) { result: VideoInfo? ->
                if (!NetWatchdog.isNetworkAvailable(context) && result == null) {
                    context.showToast(context.getString(R.string.net_client_no_network))
                }
                else {
                    val mData = Bundle()
                    // With an empty productId no extras are added, so the opened activity has
                    // nothing to play.
                    if (!TextUtils.isEmpty(productId)) {
                        mData.putString("product_id", productId)
                    }
                    if (!TextUtils.isEmpty(productId)) {
                        mData.putString("salepack_type", salePackType)
                    }
                    ActivityStack.startActivity(
                        context,
                        MicroLessonActivity::class.java,
                        mData,
                        -1
                    )
                }
            }
        }
    }

    /**
     * Inflated on first access, which is setContentView in onCreate.
     */
    private val vBindingLazy: Lazy<MicroLessonBinding> = lazy { MicroLessonBinding.inflate(layoutInflater) }
    val vBinding: MicroLessonBinding
        get() = vBindingLazy.value

    /**
     * 初始化网页和播放器
     */
    private fun init() {
        webViewHelper = WebViewHelper(this, vBinding.webView)
        webViewHelper.setEventUIHandler(object : WebViewContract.IEventUIHandler(){
            // Only channel 53 is handled: its params are turned back into JSON text and parsed as
            // a VideoInfo; every channel gets an empty string back.
            override fun passDataToApp(funChannel: Int, params: JsonObject?): String {
                when(funChannel) {
                    53 -> {
                        val json = params.toJsonString()
                        updateVideoInfo(json)
                    }
                }
                return ""
            }
        })
        vBinding.playerView.setKeepScreenOn(true)
        // The prepared callback is where playback actually starts and resumes from the saved
        // position.
        vBinding.playerView.setOnPreparedListener { onPlayerPrepared() }
        vBinding.playerView.setOnCompletionListener { onPlayerCompletion() }
        vBinding.playerView.setOnBuyEvent(object : AliyunPlayerView.OnBuyEventListener {
            override fun onBuyClick() {
                buyVip()
            }
        })
        vBinding.playerView.setFaqFeedbackBtnClickListener { v: View -> onFaqFeedbackClick(v) }
    }

    /**
     * 播放结束
     */
    private fun onPlayerCompletion() {
        // 视频播放完成
        reportPlayEnd()
    }

    /**
     * 播放器准备完成
     */
    private fun onPlayerPrepared() {
        // Playback starts only for a playable video, and it seeks only when lastPosition is
        // positive; a value of 0 plays from the start.
        if (videoInfo != null) {
            if (videoInfo?.canPlay == true) {
                vBinding.playerView.startPlay()
                if (videoInfo?.lastPosition!! > 0) {
                    vBinding.playerView.seekTo(videoInfo!!.lastPosition!!)
                }
            }
        }
    }

    /**
     * 常见问题按钮
     */
    private fun onFaqFeedbackClick(view: View) {
        if (videoInfo == null) {
            return
        }
        val preBean = FAQPreBean()
        // The FAQ page gets inputType 3 and showType 1 for a playable video or 0 for a locked one.
        preBean.inputType = 3
        preBean.productId = videoInfo!!.productId
        preBean.salesPackType = "" + videoInfo!!.salesPackType
        preBean.showType = if (videoInfo!!.canPlay) 1 else 0
        preBean.cellName = videoInfo!!.videoName
        FAQFeedbackActivity.start(this, preBean)
    }

    private fun requestAllVideos(productId: String, salePackType: String) {
        showLoadingDialog()
        MediaBiz.INSTANCE.getVideoSync(this, productId, salePackType
        ) { result: List<VideoInfo>? ->
            dismissLoadingDialog()
            // Only the first returned video is used; a null or empty list just closes the loading
            // dialog and leaves videoInfo as it was.
            if (result != null && result.isNotEmpty()) {
                videoInfo = result[0]
                DiscoveryBiz.getInstance().putUseProductData(
                    this, videoInfo?.productId ?: "", videoInfo?.salesPackType.toString()
                )
                setupPlayer(videoInfo)
                loadPageUrl()
            }
        }
    }

    private fun initData() {
        val intent = intent
        // A serialized video_info extra takes precedence over product_id.
        when {
            intent.hasExtra("video_info") -> {
                videoInfo = intent.getSerializableExtra("video_info") as VideoInfo
                setupPlayer(videoInfo)
                DiscoveryBiz.getInstance().putUseProductData(
                    this,
                    videoInfo?.productId ?: "",
                    videoInfo?.salesPackType.toString()
                )
            }
            intent.hasExtra("product_id") -> {
                val productId = intent.getStringExtra("product_id")!!
                val salepackType = intent.getStringExtra("salepack_type")
                VideoHistoryBiz.loadVideoInfo(this, productId) { result: VideoInfo? ->
                    if (result == null) {
                        requestAllVideos(productId, salepackType!!)
                    } else {
                        // A video found in history is treated as playable without any further
                        // check.
                        videoInfo = result
                        videoInfo?.canPlay = true
                        setupPlayer(videoInfo)
                        DiscoveryBiz.getInstance().putUseProductData(
                            this,
                            videoInfo?.productId ?: "",
                            videoInfo?.salesPackType.toString()
                        )
                    }
                }
            }
        }
    }

    private fun loadPageUrl() {
        val vi = videoInfo ?: return
        val formatUrl = AppConfig.getMicroLessonUrl()
        // The template from AppConfig is filled in the order productId, salesPackType, videoId,
        // catalogId, so its placeholders must follow that order.
        val url = String.format(formatUrl, vi.productId, vi.salesPackType, vi.videoId, vi.catalogId)
        vBinding.webView.loadUrl("" + url)
    }

    private fun setupPlayer(videoInfo: VideoInfo?) {
        // Only a non-null video whose canPlay is not true is blocked: the VIP dialog, the stopped
        // player and the in-player VIP tip.
        if (videoInfo != null && videoInfo.canPlay != true) {
            showVipDialog()
            // stopPlay and setLocalSource are both posted to the handler, so they run after the
            // current message finishes.
            handler.post {
                vBinding.playerView.stopPlay()
            }
            vBinding.playerView.showVipTip()
        }
        else {
            val builder = AliyunLocalSource.AliyunLocalSourceBuilder()
            builder.setSource(videoInfo?.videoUrl)
            builder.setTitle(videoInfo?.videoName)

            val videoReferer = videoInfo?.referer
            // The referer is set on the player only when non-empty, and before the source is
            // posted.
            if (!TextUtils.isEmpty(videoReferer)) {
                vBinding.playerView.setReferer(videoReferer!!)
            }
            val source = builder.build()
            handler.post {
                vBinding.playerView.setLocalSource(source)
            }
        }
    }

    private fun showVipDialog() {
        if (dialogShowing) {
            return
        }
        val vipTitle: String = resources.getString(R.string.vip_must_str)
        val btnVipStr: String = resources.getString(R.string.buy_vip_all_tips)
        val btnBuyStr: String = resources.getString(R.string.buy_vip_btn)
        val btnWaitStr: String = resources.getString(R.string.wait_str)
        // Both buttons clear dialogShowing; only the buy button goes on to buyVip.
        CustomDialog2.showTextDialog(
            this, vipTitle, btnVipStr, btnBuyStr, btnWaitStr, { dialog, which ->
                dialogShowing = false
                buyVip()
            }, { di, i ->
                dialogShowing = false
            })

        dialogShowing = true
    }

    private fun buyVip() {
        if (videoInfo == null) {
            return
        }
        // A logged-out user is sent to login and no purchase page opens.
        if (!UserBiz.INSTANCE.isLoggedIn()) {
            LoginActivity.navigateToLogin()
            return
        }
        val getData: WebViewContract.OpenNewWebPage = WebViewContract.OpenNewWebPage()
        // Despite its name, isLandscape holds the purchase-tips URL from AppConfig, and isSubject
        // is passed empty together with the user's grade.
        val isLandscape: String = AppConfig.getBuyTabletVIPTipsUrl()
        val isSubject = ""
        MyAccountViewModel.openWebPage(
            this,
            getData,
            isLandscape,
            isSubject,
            UserBiz.INSTANCE.getGrade(this)
        )
    }

    private fun updateVideoInfo(dataJson: String?) {
        if (dataJson == null) {
            return
        }
        val newVideo = JsonHelper.fromJsonString(VideoInfo::class.java, dataJson)
            ?: return
        val last = videoInfo
        // The ids are compared ignoring case. The same video with an unchanged canPlay is ignored;
        // a new id, or the same id with canPlay flipped from false to true, replaces videoInfo and
        // sets the player up again.
        if (last != null && last.videoId!!.equals(newVideo.videoId!!, ignoreCase = true)) {
            if (last.canPlay == newVideo.canPlay) {
                // 播放状态没有变更
                return
            }
        }

        videoInfo = newVideo
        setupPlayer(newVideo)
    }

    private fun updateLayoutForOrientation() {
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                vBinding.playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE)
                val videoViewLayoutParams =
                    vBinding.playerView.layoutParams as LinearLayout.LayoutParams
                // Portrait keeps a 16:9 player at full width; for example, a screen width of 1080
                // gives 1080 * 9 / 16 = 607.5, truncated to 607.
                videoViewLayoutParams.height = (ScreenSizeUtils.getScreenWidth(this) * 9.0f / 16).toInt()
                videoViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                // On devices where DeviceInfo.isQCT75X is true, the fullscreen and immersive flags
                // are skipped, but the player still fills the window.
                if (!DeviceInfo.isQCT75X) {
                    window.setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                    )
                    vBinding.playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                }
                val videoViewLayoutParams =
                    vBinding.playerView.layoutParams as LinearLayout.LayoutParams
                videoViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                videoViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
    }

    /**
     * 通知网页播放完成
     */
    private fun reportPlayEnd() {
        // The page receives {"status":"end"} on channel 9.
        val data = JSONObject()
        try {
            data.put("status", "end")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        webViewHelper.callJsFunction(9, data.toString())
    }


    private fun saveLastPlayInfo() {
        // History is saved only for logged-in users: the player position is written into videoInfo
        // first, then the whole object is saved with an empty callback.
        if (UserBiz.INSTANCE.isLoggedIn() && videoInfo != null) {
            videoInfo!!.lastPosition = vBinding.playerView.currentPosition
            VideoHistoryBiz.saveVideoHistory(this, videoInfo) {}
        }
    }
}

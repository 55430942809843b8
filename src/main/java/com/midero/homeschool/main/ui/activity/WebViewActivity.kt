/*
 * Shows an H5 page in a web view, configured by a parcelled page descriptor, and runs a small
 * floating media player over a list of URLs that the page sends. `start` puts the descriptor into
 * the intent. onCreate reads it, sets the screen mode and title bar, and wires the WebViewHelper
 * callbacks and the player listener; onGlobalLayoutComplete then loads the URL. The page reaches
 * the activity through numbered codes in passDataToApp, and the activity answers through numbered
 * callJsFunction calls, including a player status report after each state change. applyPageConfig,
 * loadNextPage and resetPlayer share the playlist state (pageUrls, pageIndex), and the player
 * callbacks advance it.
 */
package com.midero.homeschool.main.ui.activity

import account.AccountChangedEvent
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.WebViewBinding
import catalog.CatalogChangedEvent
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.aliyun.vodplayer.media.IAliyunVodPlayer
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.midero.homeschool.App
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.bindActivityView
import com.midero.homeschool.main.bean.WebBaseData
import com.midero.homeschool.main.ui.view.CustomWebView
import com.midero.homeschool.main.webengine.H5Json
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.main.webengine.WebViewHelper
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.util.setFullScreen
import com.midero.homeschool.util.setStatusBarColor
import com.midero.homeschool.util.setStatusBarTransparent
import com.midero.homeschool.util.showToast
import com.midero.homeschool.view.HeadBarView
import com.midero.homeschool.view.PullRefreshView
import com.midero.mediaplayer.AliVodPlayerHelper
import com.midero.toolkit.util.getValueOrDefault
import com.midero.toolkit.util.toJsonString
import settlement.SettlementHolder

open class WebViewActivity : BaseActivity() {
    companion object {
        /**
         * Stores the descriptor under "_DATA", the key onCreate reads back. It passes 1008 when
         * refresh is set and -1 otherwise, and clozeLastPage is handed over as finishSelf.
         */
        fun start(activity: BaseActivity, openNewWebPage: WebViewContract.OpenNewWebPage) {
            val _data = Bundle()
            _data.putParcelable("_DATA", openNewWebPage)
            val clozeLastPage = openNewWebPage.clozeLastPage
            if (openNewWebPage.refresh) {
                ActivityStack.startActivity(
                    activity,
                    WebViewActivity::class.java,
                    _data,
                    1008,
                    finishSelf = clozeLastPage
                )
            } else {
                ActivityStack.startActivity(
                    activity,
                    WebViewActivity::class.java,
                    _data,
                    -1,
                    finishSelf = clozeLastPage
                )
            }
        }

        /**
         * Builds a descriptor with only the URL. closeLoadAnimByH5 is false, so
         * onGlobalLayoutComplete schedules no 10-second fallback; the loading overlay then closes
         * only when progress reaches 100 or title info arrives.
         */
        fun startWithUrl(activity: BaseActivity, url: String) {
            val newsInfo = WebViewContract.OpenNewWebPage()
            newsInfo.url = url
            newsInfo.closeLoadAnimByH5 = false
            start(activity, newsInfo)
        }
    }


    protected val headBarView2: HeadBarView by bindActivityView(R.id.defineHeadBarView)
    protected lateinit var webViewHelper: WebViewHelper
    protected var openNewWebPage: WebViewContract.OpenNewWebPage? = null
    /**
     * Set by the page through setOnResumeRefreshH5, read by shouldRefreshOnResume, and cleared in
     * onResume once a refresh call has been sent.
     */
    protected var onResumeRefresh = false
    /**
     * Holds the last title info from the page; handleBack reads its interceptBack flag.
     */
    private var webTitleInfo: WebViewContract.WebTitleInfo? = null
    open fun onPageStarted(view: CustomWebView, url: String) {}
    open fun onPageFinished(view: CustomWebView, url: String) {}
    /**
     * The loading overlay is hidden on every call, even for null info, but the other fields apply
     * only when info is present. A null title sets an empty title, and an empty labelName keeps
     * the current one. backRefresh can only switch refresh on, never off. The !! depends on
     * onCreate returning early when the descriptor is missing.
     */
    open fun applyTitleInfo(webTitleInfo: WebViewContract.WebTitleInfo?) {
        vBinding.loadingAnimLayout.visibility = View.GONE
        webTitleInfo?.let {
            updateTitle(it.title ?: "")
            if (!it.labelName.isNullOrEmpty()) {
                currentTitle = it.labelName
            }
            if (it.backRefresh) {
                openNewWebPage!!.refresh = it.backRefresh
            }
            if (it.forceInvisibleTitleBar) {
                hideTitleBar()
            }
        }
    }

    // 系统返回键控制
    override fun handleBack() {
        // When the page asked to intercept back, the press goes to the page as call 12 and the
        // activity stays open; otherwise the default back handling runs.
        webTitleInfo?.let {
            if (it.interceptBack) {
                webViewHelper.callJsFunction(12, "")
                return
            }
        }
        super.handleBack()
    }

    /**
     * Gives ObjectAnimator a "width" property to drive. Each animated value is written to
     * layoutParams.width, and requestLayout makes the new size take effect.
     */
    private class ViewWrapper(private val mTarget: View) {
        var width: Int
            get() = mTarget.layoutParams.width
            set(value) {
                mTarget.layoutParams.width = value
                mTarget.requestLayout()
            }
    }

    /**
     * Inflated lazily on first access; onCreate attaches its root with setContentView.
     */
    val vBinding: WebViewBinding by lazy { WebViewBinding.inflate(layoutInflater) }
    /**
     * 迷你连播播放器处理
     */
    private var pageUrls: JsonArray? = null
    /**
     * Position of the current item in pageUrls. It is also reported to the page by
     * sendPlayerStatus.
     */
    private var pageIndex = 0
    /**
     * Created first in onCreate, before the early return for a missing descriptor, so onDestroy
     * can always release it.
     */
    lateinit var aliVodPlayerHelper: AliVodPlayerHelper
    /**
     * Handles code 46. View changes go through handler.post, while state changes and loadUrl run
     * at once. Example: {"url":["a","b"],"miniBar":true} stores two entries, resets the index to
     * 0, prepares "a", shows the bar with the pause icon and collapses the close button. An empty
     * url array prepares nothing, because loadUrl gets null.
     */
    private fun applyPageConfig(jsonObject: JsonObject?) {
        jsonObject ?: return
        handler.post {
            // Hides the floating dragger and stops the app-level playback before this playlist
            // starts.
            hideFloatingDragger(true)
            (application as App).stopPlayback()
        }
        val miniBar = if (jsonObject.has("miniBar")) {
            jsonObject.get("miniBar").asBoolean
        } else {
            false
        }
        if (jsonObject.has("url")) {
            pageUrls = jsonObject.get("url").asJsonArray
        }
        if (jsonObject.has("title")) {
            handler.post {
                vBinding.titleView.text = jsonObject.get("title").asString
            }
        }
        pageIndex = 0
        // takeIf skips the empty array, on which get(0) would throw.
        loadUrl(pageUrls?.takeIf { it.size() > 0 }?.get(0)?.asString)
        if (miniBar) {
            handler.post {
                vBinding.dragPlayView.visibility = View.VISIBLE
                vBinding.playImage.setImageResource(R.mipmap.icon_minibar_pause)
                animateFloatView(false)
            }
        } else {
            handler.post {
                vBinding.dragPlayView.visibility = View.GONE
            }
        }
    }

    /**
     * Runs on each completion. With two URLs, finishing index 1 moves the index to 2, which is ≥
     * 2, so the status is sent with index 2 and the bar is hidden. Otherwise the next URL is
     * prepared, and onPrepared starts it. The index stays past the end until resetPlayer or a new
     * config resets it.
     */
    private fun loadNextPage() {
        pageIndex++
        val pageCount = pageUrls?.size() ?: 0
        if (pageIndex >= pageCount) {//连播结束
            sendPlayerStatus()
            handler.post {
                vBinding.dragPlayView.visibility = View.GONE
            }
        } else {
            loadUrl(pageUrls?.get(pageIndex)?.asString)
        }
    }

    /**
     * Hides the head bar and sets the refresh view's top margin to 0 so the content moves up into
     * the freed space. The cast requires the refresh view's parent to be a ConstraintLayout.
     */
    private fun hideTitleBar() {
        headBarView2.visibility = View.GONE
        val layoutParams = vBinding.pullRefreshView.layoutParams
        (layoutParams as ConstraintLayout.LayoutParams).topMargin = 0
        vBinding.pullRefreshView.layoutParams = layoutParams
    }

    /**
     * True when the page asked for a refresh or the descriptor's refresh flag is set. The
     * descriptor flag is never cleared here, so it applies on every resume.
     */
    private fun shouldRefreshOnResume(): Boolean {
        if (onResumeRefresh) {
            return true
        } else {
            if (openNewWebPage?.refresh ?: false) {
                return true
            }
        }
        return false
    }

    /**
     * Maps the player to "playing", "pause" for the Paused state, and "end" for any other state.
     * The result is sent with the current index as JSON through call 30.
     */
    private fun sendPlayerStatus() {
        val status = if (aliVodPlayerHelper.isPlaying()) {
            "playing"
        } else {
            if (aliVodPlayerHelper.playerState == IAliyunVodPlayer.PlayerState.Paused) {
                "pause"
            } else {
                "end"
            }
        }
        val jsonObject = JsonObject()
        jsonObject.addProperty("status", status)
        jsonObject.addProperty("index", pageIndex)
        webViewHelper.callJsFunction(30, jsonObject.toJsonString())
    }

    /**
     * The early returns make repeated calls harmless: showing is skipped when the close button
     * already has width, and hiding is skipped when its width is 0. Sizes come from the measured
     * views. Example: for a 200-px bar and a 40-px-high close button, show animates the button
     * 0→40 and the bar 200→240.
     */
    private fun animateFloatView(show: Boolean) {
        val layoutParams = vBinding.floatCloseImage.layoutParams
        val piplineLayoutParams = vBinding.dragPlayView.layoutParams
        val wrapper1 = ViewWrapper(vBinding.floatCloseImage)
        val wrapper2 = ViewWrapper(vBinding.dragPlayView)
        if (show && layoutParams.width > 0) {
            return
        }
        if (!show && layoutParams.width == 0) {
            return
        }
        val animatorSet = AnimatorSet()
        animatorSet.duration = 300
        val mediaFloatWidth = vBinding.dragPlayView.measuredWidth
        val closeHeight = vBinding.floatCloseImage.measuredHeight
        val floatAnim: ObjectAnimator
        val pipModelAnim: ObjectAnimator
        if (show) {
            floatAnim = ObjectAnimator.ofInt(wrapper1, "width", 0, closeHeight)
            pipModelAnim = ObjectAnimator.ofInt(
                wrapper2,
                "width",
                mediaFloatWidth,
                mediaFloatWidth + closeHeight
            )
            // When the animation ends, the close button's width is set equal to its height.
            animatorSet.addListener(ShowAnimListener(layoutParams, this, show, piplineLayoutParams))
        } else {
            floatAnim = ObjectAnimator.ofInt(wrapper1, "width", closeHeight, 0)
            pipModelAnim = ObjectAnimator.ofInt(
                wrapper2,
                "width",
                mediaFloatWidth,
                mediaFloatWidth - closeHeight
            )
            // When the animation ends, the close button's width is set to 0 and the bar goes back
            // to WRAP_CONTENT (-2), no longer keeping the fixed width the animation gave it.
            animatorSet.addListener(HideAnimListener(layoutParams, this, piplineLayoutParams))
        }

        animatorSet.play(floatAnim)
            .with(pipModelAnim)
        animatorSet.start()
    }

    private class ShowAnimListener(
        private val params: ViewGroup.LayoutParams,
        private val activity: WebViewActivity,
        private val show: Boolean,
        private val params1: ViewGroup.LayoutParams
    ) : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            super.onAnimationStart(animation)
        }

        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            params.width = params.height
            activity.vBinding.floatCloseImage.layoutParams = params
            activity.vBinding.floatCloseImage.requestLayout()
        }
    }

    private class HideAnimListener(
        private val params: ViewGroup.LayoutParams,
        private val activity: WebViewActivity,
        private val params1: ViewGroup.LayoutParams
    ) :
        AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            params.width = 0
            activity.vBinding.floatCloseImage.layoutParams = params
            activity.vBinding.floatCloseImage.requestLayout()
            params1.width = -2
            activity.vBinding.dragPlayView.layoutParams = params1
            activity.vBinding.dragPlayView.requestLayout()
        }
    }


    /**
     * Used by code 48 and by a tap on the close button. The player is stopped, its timer ended and
     * its resources released before the status is read and sent to the page.
     */
    private fun resetPlayer() {
        handler.post {
            vBinding.dragPlayView.visibility = View.GONE
        }
        pageIndex = 0
        aliVodPlayerHelper.stopProgressTimer()
        aliVodPlayerHelper.stop()
        aliVodPlayerHelper.release()
        sendPlayerStatus()
    }

    /**
     * Null or empty URLs are ignored, so nothing is prepared and no playback callbacks follow.
     */
    private fun loadUrl(url: String?) {
        if (TextUtils.isEmpty(url)) {
            return
        }
        aliVodPlayerHelper.prepare(url!!)
    }

    //#######################声明周期方法@start#######################
    override fun onCreate(savedInstanceState: Bundle?) {
        aliVodPlayerHelper = AliVodPlayerHelper(this)
        val _data = if (intent.hasExtra("_DATA")) {
            intent.getParcelableExtra<WebViewContract.OpenNewWebPage>("_DATA")
        } else {
            null
        }
        openNewWebPage = _data
        // With no descriptor, super.onCreate still has to run. The user sees an error toast, the
        // activity finishes after one second, and no content view, helper or listener is set up.
        if (openNewWebPage == null) {
            super.onCreate(savedInstanceState)
            this.showToast(getString(R.string.net_client_exception))
            handler.postDelayed({
                finish()
            }, 1000)
            return
        }
        // Window mode and orientation are set before super.onCreate. In full screen,
        // screenOrientation 0 gives landscape and any other value gives portrait. A transparent
        // head bar forces titleBarVisible to false, so the bar is hidden a few lines below.
        openNewWebPage?.let { cloze ->
            if (cloze.fullScreen) {
                statusBarTintEnabled = false
                setFullScreen()
                requestedOrientation =
                    if (cloze.screenOrientation == 0) {
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    } else {
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
            } else {
                if (cloze.headBarTransparent) {
                    statusBarTintEnabled = false
                    setStatusBarTransparent()
                    cloze.titleBarVisible = false
                }
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
        super.onCreate(savedInstanceState)
        setContentView(vBinding.root)
        updateTitle("")
        // The descriptor name is the initial title; a labelName from the page can replace it
        // later.
        currentTitle = openNewWebPage!!.name
        if (openNewWebPage?.titleBarVisible == true) {
            headBarView2.visibility = View.VISIBLE
        } else {
            hideTitleBar()
        }
        // Both helper listeners are attached here, before onGlobalLayoutComplete loads the URL.
        webViewHelper = WebViewHelper(this, vBinding.webContentView)
        webViewHelper.setOnPageLoadListener(object : WebViewContract.PageLoadListener() {
            override fun onProgressChanged(progress: Int) {
                // One of three paths that hide the loading overlay, along with title info and the
                // 10-second fallback.
                if (progress >= 100) {
                    vBinding.loadingAnimLayout.visibility = View.GONE
                }
            }

            override fun onReceivedTitle(title: String) {}
        })
        webViewHelper.setEventUIHandler(object :
            WebViewContract.IEventUIHandler() {
            // Dispatches the page's codes. Unknown codes are ignored, and the page always gets ""
            // back.
            override fun passDataToApp(code: Int, data: JsonObject?): String {
                when (code) {
                    46 -> {
                        applyPageConfig(data)
                    }
                    48 -> {
                        resetPlayer()
                    }
                    // Code 64 collapses the pull-refresh view and ends the refresh that onRefresh
                    // started.
                    64 -> {//刷新完成
                        handler.postDelayed({
                            vBinding.pullRefreshView.collapse()
                        }, 0)
                    }
                    // Code 74 reads "color", defaulting to opaque white. An unparseable string
                    // makes parseColor throw, and the catch sets only the status bar to white,
                    // leaving the head bar unchanged.
                    74 -> {
                        data?.let { data ->
                            handler.post {
                                try {
                                    var color =
                                        Color.parseColor(
                                            data.getValueOrDefault(
                                                "color",
                                                "#FFFFFFFF"
                                            )
                                        )
                                    setStatusBarColor(color)
                                    headBarView?.setBackgroundColor(color)
                                } catch (e: Exception) {
                                    setStatusBarColor(Color.WHITE)
                                }
                            }
                        }
                    }
                }
                return ""
            }

            override fun onPageFinishedLoad(url: String) {
                onPageFinished(vBinding.webContentView, url)
            }

            override fun onPageStartedLoad(url: String) {
                onPageStarted(vBinding.webContentView, url)
            }

            override fun setTitleInfo(webTitleInfo: WebViewContract.WebTitleInfo?) {
                // The info is stored before it is applied, so handleBack sees it even if applying
                // it fails.
                this@WebViewActivity.webTitleInfo = webTitleInfo
                applyTitleInfo(webTitleInfo)
            }

            override fun setOnResumeRefreshH5(onResumeRefresh: Boolean) {
                this@WebViewActivity.onResumeRefresh = onResumeRefresh
            }

        })

        vBinding.pullRefreshView.setDragEnabled(false)
        vBinding.pullRefreshView.setScrollListener(object : PullRefreshView.ScrollListener {
            override fun onScrolled(dy: Int) {}
            override fun onPulled(ltr: Int) {}
            // Sends the base data to the page as call 20; the page is expected to answer with code
            // 64 to collapse the view.
            override fun onRefresh() {
                webViewHelper.callJsFunction(
                    20,
                    WebBaseData.generate(this@WebViewActivity).toJsonString(true)
                )
            }

        })

        // Playback starts only after preparation; each item's completion advances the playlist. An
        // error only shows a toast and does not move to the next item.
        aliVodPlayerHelper.setListener(object : AliVodPlayerHelper.PlaybackListener {
            override fun onPrepared() {
                aliVodPlayerHelper.startProgressTimer()
                aliVodPlayerHelper.start()
                sendPlayerStatus()
            }

            override fun onCompletion() {
                loadNextPage()
            }

            override fun onError(error: String) {
                this@WebViewActivity.showToast(error)
            }

        })
        // Pausing switches to the play icon and expands the close button; resuming reverses both.
        // The status is reported in either case.
        vBinding.playImage.setOnClickListener {
            if (aliVodPlayerHelper.isPlaying()) {
                aliVodPlayerHelper.pause()
                vBinding.playImage.setImageResource(R.mipmap.icon_minibar_play)
                animateFloatView(true)
            } else {
                aliVodPlayerHelper.start()
                vBinding.playImage.setImageResource(R.mipmap.icon_minibar_pause)
                animateFloatView(false)
            }
            sendPlayerStatus()
        }
        vBinding.floatCloseImage.setOnClickListener {
            resetPlayer()
        }
    }

    /**
     * Runs after layout. The overlay swallows touches while the Lottie animation loads from assets
     * in the background and loops once it is set. The page URL and headers are loaded here, not in
     * onCreate.
     */
    override fun onGlobalLayoutComplete(rootView: View) {
        super.onGlobalLayoutComplete(rootView)
        vBinding.loadingAnimLayout.setOnTouchListener(TouchBlocker)
        vBinding.loadAnimView.repeatCount = LottieDrawable.INFINITE
        LottieCompositionFactory.fromAsset(
            this,
            "AeAnimation/LoadingHula.json"
        ).addListener {
            vBinding.loadAnimView.setComposition(it)
            vBinding.loadAnimView.playAnimation()
        }
        webViewHelper.loadUrlWithHeaders(openNewWebPage!!.url, openNewWebPage!!.headersMap)
        if (openNewWebPage!!.closeLoadAnimByH5) {
            // When the page is meant to close the overlay itself, this hides it anyway after ten
            // seconds.
            handler.postDelayed({
                vBinding.loadingAnimLayout.visibility = View.GONE
            }, 10000)
        }
    }

    /**
     * updateFloatingDragger runs before super.onResume. Sticky subscriptions forward catalog
     * changes as call 21, account changes as call 0 (only when logged in), and settlement results
     * as call 7.
     */
    override fun onResume() {
        updateFloatingDragger()
        super.onResume()
        EventBusHelper.subscribeStickyEvent(CatalogChangedEvent::class.java) {
            val jsonObject = H5Json()
            jsonObject.putString("activeCatalogId", it.catalogId)
            webViewHelper.callJsFunction(
                21,
                jsonObject.toString()
            )
        }
        // The refresh is sent only when shouldRefreshOnResume and isOtherRequest both hold. Only
        // the page-set flag is cleared afterwards; the descriptor's refresh flag keeps applying.
        if (shouldRefreshOnResume() && webViewHelper.isOtherRequest()) {
            webViewHelper.callJsFunction(7, "")
            onResumeRefresh = false
        }
        EventBusHelper.subscribeStickyEvent(AccountChangedEvent::class.java) {
            if (UserBiz.getInstance().isLoggedIn()) {
                webViewHelper.callJsFunction(
                    0,
                    WebBaseData.generate(this).toJsonString(true)
                )
            }
        }
        EventBusHelper.subscribeStickyEvent(SettlementHolder::class.java) { result ->
            webViewHelper.callJsFunction(
                7,
                result.result.toJsonString()
            )

        }
    }

    override fun onStart() {
        super.onStart()
        updateFloatingDragger()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are passed to the helper after the base class has handled them.
        webViewHelper.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Playback is released after super.onDestroy, in the same stop order resetPlayer uses.
        aliVodPlayerHelper.stopProgressTimer()
        aliVodPlayerHelper.stop()
        aliVodPlayerHelper.release()
    }

    //#######################声明周期方法@end#######################
    private object TouchBlocker : View.OnTouchListener {
        /**
         * Returning true consumes every touch, so nothing under the loading overlay receives input
         * while it is visible.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return true
        }
    }

    /**
     * Ignores `animated` and only hides the dragger's close button; it does nothing when there is
     * no dragger.
     */
    override fun hideFloatingDragger(animated: Boolean) {
        if (floatingDragger == null) {
            return
        }
        floatingDragger?.hideCloseButton()
    }
}

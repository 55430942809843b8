/*
 * Binds a CustomWebView to its hosting BaseActivity so that page script can drive native screens
 * and receive answers. The constructor installs a chrome client for progress and title, a
 * JavaScript bridge exposed to the page as "app", and a CustomWebViewClient, and all of them route
 * into one IEventHandler. Page calls reach passDataToApp as a numeric code plus a JSON string, and
 * each code opens a screen, shows a dialog, starts a request, or falls through to the optional
 * IEventUIHandler. Answers go back either as the return string or later through callJsFunction.
 * Audio codes fill audioList from a product's play list and drive playback through a
 * MediaControllerCompat bound to the App's session token.
 */
package com.midero.homeschool.main.webengine

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import cn.sharesdk.framework.Platform
import chapter.ActivityRequest
import chapter.LoginEvent
import app.customerservice.QiyuServiceHelper
import helper.ClipboardHelper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.midero.homeschool.App
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.bluetoothpen.ui.activity.VipCodeActivity
import com.midero.homeschool.database.AppDbHelper
import com.midero.homeschool.database.entity.H5StringKeyData
import com.midero.homeschool.discovery.biz.DiscoveryBiz
import com.midero.homeschool.discovery.biz.VideoHistoryBiz
import com.midero.homeschool.discovery.ui.activity.DirListSelActivity
import com.midero.homeschool.discovery.ui.activity.MicroLessonPPTActivity
import com.midero.homeschool.discovery.ui.activity.ModifyWrongTopicActivity
import com.midero.homeschool.feedbackcenter.activity.FAQFeedbackActivity
import com.midero.homeschool.feedbackcenter.bean.FAQPreBean
import com.midero.homeschool.main.bean.WebBaseData
import com.midero.homeschool.main.biz.ConfigBiz
import com.midero.homeschool.main.ui.activity.SessionOverdueActivity
import com.midero.homeschool.main.ui.activity.SubjectEditionSettingActivity
import com.midero.homeschool.main.ui.activity.WebViewActivity
import com.midero.homeschool.main.ui.activity.WebViewSlideActivity
import com.midero.homeschool.main.ui.fragment.DateSelectDialogFragment
import com.midero.homeschool.main.ui.fragment.PrintDialogFragment
import com.midero.homeschool.main.ui.fragment.RewardGotDialogFragment
import com.midero.homeschool.main.ui.view.CustomDialog2
import com.midero.homeschool.main.ui.view.CustomWebView
import com.midero.homeschool.main.viewmodel.VipStudyViewModel
import com.midero.homeschool.mediaplayer.activity.MicroLessonActivity
import com.midero.homeschool.mediaplayer.activity.PlayMainActivity
import com.midero.homeschool.mediaplayer.activity.VideoPlayerActivity
import com.midero.homeschool.mediaplayer.bean.PlayListResultBean
import com.midero.homeschool.mediaplayer.bean.PlayTitleBean
import com.midero.homeschool.mediaplayer.bean.ProductInfo
import com.midero.homeschool.mediaplayer.bean.VideoInfo
import com.midero.homeschool.mediaplayer.biz.MediaBiz
import com.midero.homeschool.paycenter.ui.activity.SettlementBoardActivity
import com.midero.homeschool.paycenter.ui.activity.ThirdpartyPayActivity
import com.midero.homeschool.picturepreview.activity.PicturePreviewActivity
import com.midero.homeschool.qrcode.ui.activity.ScannerActivity
import com.midero.homeschool.thirdparty.sharesdk.ShareBusiness
import com.midero.homeschool.thirdparty.sharesdk.ShareContent
import com.midero.homeschool.thirdparty.sharesdk.ShareHelper
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.ui.activity.LoginActivity
import com.midero.homeschool.user.ui.fragment.VipGetCardDialogFragment
import com.midero.homeschool.user.viewmodel.ParentLockViewModel
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.postDelayed2
import com.midero.homeschool.util.showToast
import com.midero.mediaplayer.model.AudioInfo
import com.midero.mediaplayer.model.MusicProviderSource
import com.midero.mediaplayer.playback.PlaybackManager
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.getValueOrDefault
import com.midero.toolkit.util.toJsonString
import com.midero.toolkit.view.BaseRecyclerView
import org.json.JSONObject

/**
 * All wiring happens in init. Callers may add an IEventUIHandler and a PageLoadListener
 * afterwards; both are optional because every use of them is null-checked.
 */
class WebViewHelper(
        val activity: BaseActivity, val webView: CustomWebView) {

    /**
     * Holds the last URL reported by onLoadUrlFail, which reloadFailUrl loads again. While it is
     * null, loadUrl ignores it and the retry does nothing.
     */
    private var failingUrl: String? = null

    /**
     * Receives title-bar info, page start and finish events, and every code passDataToApp does not
     * handle itself. When it is unset, those events are dropped and unhandled codes answer "".
     */
    private var eventUIHandler: WebViewContract.IEventUIHandler? = null

    /**
     * Gets progress and title from chromeClient. The setter is private, so it is assigned through
     * setOnPageLoadListener.
     */
    var pageLoadListener: WebViewContract.PageLoadListener? = null
        private set

    /**
     * Makes the unsafe-URL dialog appear once per helper. checkUrlSafety clears the flag after the
     * first blocked URL, and any later blocked URL is refused without a dialog.
     */
    private var showSafetyWarning = true

    /**
     * Carries the value between the database worker in getStringValue and the waiting caller. It
     * is marked Volatile so the worker's write is seen by the thread that returns it.
     */
    @Volatile
    private var cachedValue = "{}"
    /**
     * Monitor that getStringValue waits on and its worker notifies. It is a java.lang.Object
     * because Kotlin's Any has no wait or notify.
     */
    private val lock = java.lang.Object()

    /**
     * Applies the default handling first, then forwards progress and title to pageLoadListener. JS
     * alerts keep the default behaviour.
     */
    private val chromeClient = object : WebChromeClient() {

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            pageLoadListener?.onProgressChanged(newProgress)
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            pageLoadListener?.onReceivedTitle(title)
        }

        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            return super.onJsAlert(view, url, message, result)
        }
    }

    /**
     * Single sink shared by the JavaScript bridge and CustomWebViewClient, which are both created
     * in init with this object.
     */
    private val eventHandler = object : WebViewContract.IEventHandler {

        // jsonData is parsed once into json, which is null for empty, malformed or non-object
        // input, so each branch must cope with a null json. Codes that answer synchronously return
        // a string; the rest return "" and may answer later through callJsFunction. For example,
        // code 1 with {"message":"hi"} shows a toast and returns "".
        override fun passDataToApp(code: Int, jsonData: String): String {
            val json: JsonObject? = if (TextUtils.isEmpty(jsonData)) null else try {
                JsonParser().parse(jsonData).asJsonObject
            } catch (e: Exception) {
                null
            }
            when (code) {
                0 -> {
                    // Answers with the page's base data as JSON. The same payload is sent back
                    // after login (code 71, callback 0) and after the parent-lock dialog (code 72,
                    // callback 32).
                    val json = WebBaseData.generate(activity)
                    return json.toJsonString(true)
                }
                1 -> {// 弹出提示消息
                    activity.showToast(json.getValueOrDefault("message", ""))
                    return ""
                }
                2 -> {// 认证过期，重新登录
                    SessionOverdueActivity.start(activity)
                    return ""
                }
                3 -> {
                    ClipboardHelper.copyText(activity, json.getValueOrDefault("url", ""))
                    return ""
                }
                5 -> {
                    // A missing tabIndex or any value outside 0–4 becomes -1 before the request is
                    // posted. For example 7 becomes -1 and 3 stays 3. The stack is then finished
                    // down to the main activity.
                    var tabIndex = json.getValueOrDefault("tabIndex", -1)
                    if (tabIndex != 0 && tabIndex != 1 && tabIndex != 2 && tabIndex != 3 && tabIndex != 4) {
                        tabIndex = -1
                    }
                    val activeBean = ActivityRequest(tabIndex)
                    EventBusHelper.postEvent(activeBean)
                    ActivityStack.finishActivitiesUntilMain()
                    return ""
                }
                // The title info is parsed here but applied in a posted runnable. Nothing happens
                // when no eventUIHandler is set, and the branch ends at the final return "".
                28 -> {//顶部栏信息
                    if (eventUIHandler != null) {
                        val landscapeTitleInfo = JsonHelper.fromJsonElement(WebViewContract.WebTitleInfo::class.java, json)
                        activity.postDelayed2({ eventUIHandler!!.setTitleInfo(landscapeTitleInfo) }, 0)
                    }
                }
                15 -> showHelpCenter(json)
                // Both codes open a new page. openWebPage switches to the full-screen variant only
                // for 55.
                55, 99 -> openWebPage(code, json)
                // Codes 40, 51, 50, 76 and 58 pass on the raw jsonData text, so they still see the
                // page's data when parsing into json failed.
                40 -> playProduct(jsonData)
                51 -> playMicroLesson(jsonData)
                60 -> handleLabelCheck(json)
                // Login handling is posted to the activity's handler instead of running inside
                // this call.
                71 -> activity.handler.post { requireLogin() }
                // Tells the UI handler code 48 with no data, then starts the video player with the
                // page's url.
                47 -> {
                    eventUIHandler?.passDataToApp(48, null)
                    playVideo(json)
                }
                43 -> saveThirdpartyHistory(json)
                111 -> ScannerActivity.start(activity)
                98 -> saveKeyValue(json)
                // Blocks until getStringValue's worker has read the database, then returns the
                // stored text. A missing or empty key gives "{}". The value is stored by code 98.
                97 -> return getStringValue(json)
                77 -> VipCodeActivity.start(activity)
                75 -> handleVipExperience(json)
                102 -> {
                    // The page is opened only when json was parsed and the bean could be built
                    // from it.
                    val newWebPage = JsonHelper.fromJsonElement(WebViewContract.OpenNewWebPage::class.java, json)
                    if (json != null && newWebPage != null) {
                        WebViewSlideActivity.start(activity, newWebPage)
                    }
                }
                83 -> handleVipCardDialog(json)
                61 -> showDateSelectDialog()
                39 -> handlePrint(json)
                41 -> handleWrongBookPrint(json)
                50 -> SettlementBoardActivity.start(jsonData)
                76 -> ThirdpartyPayActivity.launch(jsonData)
                70 -> {
                    // Nothing opens unless the parsed bean has an images list. activeIndex chooses
                    // the first picture shown.
                    val pictures = JsonHelper.fromJsonElement(WebViewContract.PicturePreview::class.java, json!!)
                    if (pictures?.images != null) {
                        PicturePreviewActivity.start2(activity, pictures.images!!, pictures.activeIndex)
                    }
                }
                38 -> {
                    if (json != null){
                        share(json)
                    }
                }
                58 -> DirListSelActivity.start(activity, jsonData)
                116 -> SubjectEditionSettingActivity.start(activity, json.getValueOrDefault("subject", ""))
                115 -> ModifyWrongTopicActivity.start(activity, json.getValueOrDefault("mistakeId", ""))
                62 -> {
                    if (json != null) {
                        val bean = JsonHelper.fromJsonElement(FAQPreBean::class.java, json)
                        if (bean != null) {
                            FAQFeedbackActivity.start(activity, bean)
                        }
                    }
                }
                // Once the reward dialog is dismissed the page is called back with id 37.
                // callJsFunction turns the "" argument into "{}".
                73 -> {
                    activity.postDelayed2({
                        RewardGotDialogFragment.show(activity, object : RewardGotDialogFragment.DismissCallback {
                            override fun onDismiss() {
                                callJsFunction(37, "")
                            }
                        })
                    }, 0)
                }
                // After the parent-lock dialog reports success through its callback, fresh base
                // data is sent to the page with id 32.
                72 -> {
                    activity.postDelayed2({
                        ParentLockViewModel.showParentLockDialog(activity) {
                            val json = WebBaseData.generate(activity)
                            callJsFunction(32, json.toJsonString(true))
                        }
                    }, 0)
                }
                else -> return eventUIHandler?.passDataToApp(code, json) ?: ""
            }
            // Reached by the branches that act without returning, such as 28, 15 or 40.
            return ""
        }

        // Page URL checks go through the whitelist. A false result means the URL was refused and
        // may have triggered the one-time warning dialog.
        override fun checkUrl(url: String): Boolean {
            return checkUrlSafety(url)
        }

        override fun onPageStartedLoad(url: String) {
            eventUIHandler?.onPageStartedLoad(url)
        }

        override fun onPageFinishedLoad(url: String) {
            eventUIHandler?.onPageFinishedLoad(url)
        }

        // Remembers the failing URL, then shows the bundled error page. The load is posted on the
        // view's handler, which is null while the view is not attached, and in that case nothing
        // is loaded.
        override fun onLoadUrlFail(failingUrl: String) {
            setFailingUrl(failingUrl)
            webView.handler?.post {
                loadUrl("file:///android_asset/errorpage/error.html")
            }
        }

        // Retries the remembered URL on the view's handler. loadUrl skips a null URL.
        override fun reloadFailUrl() {
            webView.handler?.post {
                loadUrl(failingUrl)
            }
        }
    }

    /**
     * The bridge is registered under the name "app", so page script sees it as window.app. Both
     * the bridge and CustomWebViewClient receive eventHandler, so calls and load events from
     * either end arrive at the same object.
     */
    init {
        activity.lifecycle.addObserver(WebViewObserver(webView))
        webView.webChromeClient = chromeClient
        webView.addJavascriptInterface(WebViewContract.BridgeOfH5AndApp(eventHandler), "app")
        webView.webViewClient = CustomWebViewClient(eventHandler)
    }

    /**
     * Replaces any earlier handler, so only one receives events at a time.
     */
    fun setEventUIHandler(eventUIHandler: WebViewContract.IEventUIHandler) {
        this.eventUIHandler = eventUIHandler
    }

    /**
     * Public so callers can set the URL that reloadFailUrl will retry.
     */
    fun setFailingUrl(failingUrl: String) {
        this.failingUrl = failingUrl
    }

    /**
     * A missing question, or one asString cannot read, becomes "", so the service chat opens in
     * every case.
     */
    private fun showHelpCenter(json: JsonObject?) {
        val question: String = try {
            if (json != null && json.has("question")) {
                json.get("question").asString
            } else {
                ""
            }
        } catch (e: Exception) {
            ""
        }

        QiyuServiceHelper.openServiceChat(activity, "", activity.getString(R.string.help_center_label), question)
    }

    /**
     * Synchronized on the helper so two concurrent checks cannot both see showSafetyWarning as
     * true and show two dialogs. Any URL ConfigBiz rejects returns false. Of the two dialog
     * listeners, one opens the service chat and finishes the activity, and the other calls
     * handleBack.
     */
    private fun checkUrlSafety(url: String): Boolean {
        synchronized(this) {
            if (!ConfigBiz.isUrlAllowed(url)) {
                if (showSafetyWarning) {
                    CustomDialog2.showTextDialog(activity, activity.getString(R.string.safe_warnning_title_str),
                            activity.getString(R.string.network_unsafe_label_str), activity.getString(R.string.online_customer_service_label_str2),
                            activity.getString(R.string.good),
                            DialogInterface.OnClickListener { dialog, which ->
                                QiyuServiceHelper.openServiceChat(activity, "", "URL白名单", "URL白名单检查异常弹窗")
                                activity.finish()
                            },
                            DialogInterface.OnClickListener { dialog, which ->
                                activity.handleBack()
                            })
                    // Cleared right after the dialog is shown, which makes the warning one-time.
                    showSafetyWarning = false
                }
                return false
            }
        }
        return true
    }

    /**
     * Controller for the latest session token. It is replaced on each startPlayback and cleared
     * when playback reaches STATE_STOPPED.
     */
    private var mediaController: MediaControllerCompat? = null

    /**
     * Kept so the previous callback can be unregistered before a new controller is built.
     */
    private var controllerCallback: MediaControllerCompat.Callback? = null

    /**
     * Needs audioList filled by buildPlayItems; with an empty list it returns at once. Otherwise
     * it builds a controller on token, installs it on the activity, prepares, publishes metadata,
     * and plays the first audio unless the controller already reports that media id.
     */
    private fun startPlayback(token: MediaSessionCompat.Token) {
        if (audioList.size == 0) {
            return
        }
        val app = activity.application as App
        controllerCallback?.let { mediaController?.unregisterCallback(it) }
        mediaController = null
        mediaController = MediaControllerCompat(activity, token)
        MediaControllerCompat.setMediaController(activity, mediaController)

        mediaController?.run {
            // When the session stops, the callback unregisters itself, drops the controller and
            // stops the App's playback. Exceptions on that path are ignored.
            controllerCallback = object : MediaControllerCompat.Callback() {
                override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
                    if (state?.state == PlaybackStateCompat.STATE_STOPPED) {
                        try {
                            this@WebViewHelper.mediaController?.unregisterCallback(this)
                            this@WebViewHelper.mediaController = null
                            app.stopPlayback()
                        } catch (e: Exception) {

                        }
                    }
                }
            }
            registerCallback(controllerCallback!!)

        }

        // Playback is prepared before the metadata is pushed and before playFromUri is called.
        mediaController?.transportControls?.run {
            prepare()
        }

        val firstAudio = audioList[0]//默认播第一个
        // Queue metadata is rebuilt from audioList before the lookup below, so findMetadataById
        // can find the first audio.
        sendNowMetadata(firstAudio.audioId)

        val curMediaDesc = mediaController?.metadata

        // If the controller already has the first audio, playback is not restarted. The id
        // comparison ignores case, so a current id "A12" and a first audio "a12" return here.
        if (curMediaDesc != null && curMediaDesc.description.mediaId!!.equals(firstAudio.audioId!!, true)) {
            return
        }
        // If the id is not in the queue, msource is null, so the uri is null and the queue moves
        // to "".
        val queueManager = app.playQueueManager
        val msource = queueManager.findMetadataById(firstAudio.audioId ?: "")
        val uri = msource?.description?.mediaUri
        val bundle = Bundle()
        bundle.putParcelable("MEDIA_INFO", msource)
        queueManager.moveToMediaId(msource?.description?.mediaId?:"")
        mediaController?.transportControls?.playFromUri(uri, bundle)
        // Marks the player active and binds the floating dragger to the App's session token.
        app.playerActive = true
        activity.updateFloatingDragger()
        activity.floatingDragger?.bindSession(app.sessionToken)
    }

    /**
     * Product of the last loaded play list. Its cover URL goes into every track's metadata, and
     * its id and title are stamped on each audio.
     */
    private var product : ProductInfo?=null

    /**
     * All audios of the last play list, flattened in catalog order. buildPlayItems fills it;
     * startPlayback and buildMediaMetadata read it.
     */
    private var audioList = ArrayList<AudioInfo>()

    /**
     * Builds one metadata entry per audioList item, in the same order. The audio URL fills both
     * the media URI and the track-source keys, album art is "" when there is no product, and the
     * whole AudioInfo is stored as its toString under EXTRA_AUDIO_INFO.
     */
    private fun buildMediaMetadata(): List<MediaMetadataCompat> {
        val result = ArrayList<MediaMetadataCompat>()
        for (audio in audioList) {
            val metadata = MediaMetadataCompat.Builder()
                    .putString(PlaybackManager.EXTRA_AUDIO_INFO, audio.toString())
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, audio.audioId)
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, audio.audioUrl)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, audio.productTitle)
                    .putString(MusicProviderSource.CUSTOM_METADATA_TRACK_SOURCE, audio.audioUrl)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, product?.coverUrl ?: "")
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, audio.title)
                    .build()
            result.add(metadata)
        }
        return result
    }

    /**
     * Request code from the last onActivityResult. It starts at 0, so isOtherRequest is true
     * before any result arrives.
     */
    private var requestCode = 0

    /**
     * Null or empty params become "{}". Backslashes are doubled before quotes are escaped so the
     * added escapes are not doubled again; for example {"a":"it's"} is sent as '{"a":"it\'s"}'.
     * The load is posted to the view, so it runs on the UI thread whichever thread calls this.
     */
    fun callJsFunction(funcId: Int, params: String?) {
        var paramsStr = params
        if (paramsStr == null || paramsStr.isEmpty()) {
            paramsStr = "{}"
        }
        // keep the value inside the single-quoted JS string literal
        val escaped = paramsStr.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
        webView.post {
            loadUrl("javascript:callbackFromApp(" + funcId + ",'" + escaped + "')")
        }
    }

    /**
     * A missing or empty key returns "{}" without touching the database. Otherwise the caller
     * holds lock, starts a worker and waits. The worker sleeps 100 ms, reads the row, stores the
     * value in cachedValue ("{}" when the row is absent or empty) and notifies. For example, a key
     * whose stored value is "" yields "{}".
     */
    private fun getStringValue(json: JsonObject?) : String{
        var key = json.getValueOrDefault("key", "")
        if (key.length > 0) {
            synchronized(lock) {
                // started while holding the lock, so its notify cannot come before the wait
                Thread {
                    Thread.sleep(100)
                    synchronized(lock) {
                        val data = AppDbHelper.getInstance(activity).appDb.h5StringKeyDao().findByKey(key)
                        var value = data?.value
                        if (value == null || value.isEmpty()) {
                            value = "{}"
                        }
                        cachedValue = value
                        try {
                            lock.notify()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }.start()
                try {
                    // wait releases lock, which lets the worker's synchronized block run and
                    // deliver the value.
                    lock.wait()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return if (key.length > 0) cachedValue else "{}"
    }

    /**
     * An empty productId does nothing. The loading dialog is dismissed in the callback whatever
     * the result, and only a non-null list reaches handlePlayList.
     */
    private fun loadAllMedias(productId: String) {
        if (TextUtils.isEmpty(productId)) {
            return
        }
        activity.showLoadingDialog()
        MediaBiz.INSTANCE.getMediasSync(activity, productId) {
            activity.dismissLoadingDialog()
            if (it != null) {
                handlePlayList(it)
            }
        }
    }

    /**
     * True unless the last onActivityResult carried 2010, and also true before any result has
     * arrived.
     */
    fun isOtherRequest(): Boolean {
        return 2010 != requestCode
    }

    /**
     * Each share field defaults to "". The outcome is reported to the page with id 6 as
     * {"status":n,"identifier":...}, where 0 means complete, 1 error and 2 cancelled. The window
     * title is set only when non-empty. Any exception while building the dialog is swallowed, so
     * the page gets no status in that case.
     */
    fun share(jsonData: JsonObject) {
        try {
            val content = ShareContent()
            val title = jsonData.getValueOrDefault("title", "")
            content.title = jsonData.getValueOrDefault("share_title", "")
            content.text = jsonData.getValueOrDefault("share_content", "")
            content.titleUrl = jsonData.getValueOrDefault("share_url", "")
            content.imageUrl = jsonData.getValueOrDefault("share_img", "")
            val identifier = jsonData.getValueOrDefault("identifier", "")

            val share = ShareBusiness.Builder(
                    activity, content)
                    .createDialog()
                    .withDefaultButtons()
                    .withActionListener(object : ShareHelper.EmptyActionListener() {
                        private fun notifyStatus(result: Int) {
                            try {
                                val json = H5Json()
                                json.putNumber("status", result)
                                json.putString("identifier", identifier)
                                callJsFunction(6, json.toString())
                            } catch (e: Exception) {
                            }

                        }

                        override fun onCancel(platform: Platform?, action: Int) {
                            notifyStatus(2)
                        }

                        override fun onComplete(platform: Platform?, action: Int, res: HashMap<String, Any>?) {
                            notifyStatus(0)
                        }

                        override fun onError(platform: Platform?, action: Int, error: Throwable?) {
                            // The error message is shown before the status is sent, and a null
                            // error is replaced with an empty Exception.
                            ShareHelper.showShareError(activity, error ?: Exception(""))
                            notifyStatus(1)
                        }
                    })

            if (title.isNotEmpty()) {
                share.withWindowTitle(title)
            }
            share.show()

        } catch (e: Exception) {

        }
    }

    /**
     * Null or empty URLs are ignored.
     */
    fun loadUrl(url: String?) {
        if (!url.isNullOrEmpty()) {
            webView.loadUrl(url)
        }
    }

    /**
     * Null headers are replaced by HttpRequester's defaults; an empty map is passed as it is. A
     * null or empty url loads nothing.
     */
    fun loadUrlWithHeaders(url: String?, headers: Map<String, String>?) {
        var headers = headers
        if (headers == null) {
            headers = HttpRequester.buildHeaders(activity)
        }
        if (!url.isNullOrEmpty()) {
            webView.loadUrl(url, headers)
        }
    }

    /**
     * Only the request code is kept, and isOtherRequest reads it.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        this.requestCode = requestCode
    }


    fun setOnPageLoadListener(pageLoadListener: WebViewContract.PageLoadListener) {
        this.pageLoadListener = pageLoadListener
    }

    companion object

    /**
     * Turns catalogs into rows: a title row (position 1) for each group with either title, then an
     * audio row (position 2) per audio, each with second set to false. audioList is refilled with
     * the same audio objects. For example, a titled group [a, b] followed by an untitled group [c]
     * gives rows title, a, b, c and audioList [a, b, c].
     */
    private fun buildPlayItems(bean: PlayListResultBean?): ArrayList<BaseRecyclerView.ValueHolder<Any, Boolean>> {
        val result = ArrayList<BaseRecyclerView.ValueHolder<Any, Boolean>>()
        bean?.playList ?: return result
        val catalogs = bean.playList?.catalogs ?: return result
        val groupCount = catalogs?.size ?: 0
        audioList.clear()
        // With zero groups the range 0..-1 is empty, so no rows are added.
        for (i in 0..(groupCount - 1)) {
            val group = catalogs[i]
            val hasTitle = (!TextUtils.isEmpty(group?.title1) || !TextUtils.isEmpty(group?.title2))
            if (hasTitle) {
                val groupHolder = BaseRecyclerView.ValueHolder<Any, Boolean>()
                groupHolder.first = PlayTitleBean().apply {
                    title1 = group?.title1 ?: ""
                    title2 = group?.title2 ?: ""
                }
                // title row
                groupHolder.position = 1
                groupHolder.second = false
                result.add(groupHolder)
            }

            val count = group?.audios?.size ?: 0
            group?.audios?.let { audioList.addAll(it) }
            for (index in 0..(count - 1)) {
                val childHolder = BaseRecyclerView.ValueHolder<Any, Boolean>()
                // apply mutates the same AudioInfo objects that were just added to audioList, so
                // catalogId and the product fields appear there too.
                childHolder.first = group?.audios?.get(index)?.apply {
                    catalogId = group?.catalogId
                    productId = this@WebViewHelper.product?.productId
                    productTitle = this@WebViewHelper.product?.title
                }
                // audio row
                childHolder.position = 2
                childHolder.second = false
                result.add(childHolder)
            }
        }
        return result
    }


    /**
     * The chosen range is sent to the page with id 13 as {"startAt":...,"endAt":...}.
     */
    private fun showDateSelectDialog() {
        val frag = DateSelectDialogFragment()
        frag.setListener(object : DateSelectDialogFragment.DateRangeListener {
            override fun onDateRangeSelected(startAt: Long, endAt: Long) {
                val json = JsonObject()
                json.addProperty("startAt", startAt)
                json.addProperty("endAt", endAt)
                callJsFunction(13, json.toJsonString())
            }
        })
        frag.show(activity.supportFragmentManager, "")
    }

    /**
     * optString yields "" for missing keys. When testpaper is true the whole list is loaded and
     * played in place through loadAllMedias, without opening the player. Otherwise, and also after
     * a parse failure where both ids stay null, PlayMainActivity opens, with a null productId
     * passed as "".
     */
    private fun playProduct(s: String) {
        if (TextUtils.isEmpty(s)) {
            return
        }
        var productId: String? = null
        var audioId: String? = null
        try {
            val data = JSONObject(s)
            productId = data.optString("productId")
            audioId = data.optString("audioId")
            val testpaper = data.optBoolean("testpaper")
            if (testpaper) {
                loadAllMedias(productId ?: "")
                return
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        PlayMainActivity.startPlayActivity(activity, productId ?: "", audioId)
    }

    /**
     * Returns without opening anything when the text is null or cannot be parsed into VideoInfo.
     */
    private fun playMicroLesson(s: String?) {
        if (s == null) {
            return
        }
        val video = JsonHelper.fromJsonString(VideoInfo::class.java, s) ?: return
        MicroLessonActivity.startWithVideo(activity, video)
    }

    /**
     * Missing fields default to "" or type 0. The print dialog appears only for a successful
     * result, and its URL is null when the response has no "url". A failed request shows nothing.
     */
    fun handlePrint(json: JsonObject?) {
        if (json == null) {
            return
        }
        val id: String = if (json.has("id")) json.get("id").asString else ""
        val catalogId: String? = if (json.has("catalogId")) json.get("catalogId").asString else ""
        val title: String = if (json.has("title")) json.get("title").asString else ""
        val printType: Int = if (json.has("type")) json.get("type").asInt else 0
        DiscoveryBiz.getInstance().getPrintUrl(activity, id, catalogId, printType) { resultEntity ->
            if (resultEntity != null && resultEntity.isSuccess) {
                var showPrintUrl: String? = null
                resultEntity.data?.asJsonObject?.let {
                    val e = it.get("url")
                    showPrintUrl = e?.asString
                }
                PrintDialogFragment().apply {
                    setShareInfo(showPrintUrl, title)
                    show(this@WebViewHelper.activity.supportFragmentManager, "")
                }
            }
        }
    }

    /**
     * A missing or unreadable url becomes "", and the player is started in every case.
     */
    private fun playVideo(json: JsonObject?) {
        val videoUrl: String = try {
            if (json != null && json.has("url")) {
                json.get("url").asString
            } else {
                ""
            }
        } catch (e: Exception) {
            ""
        }
        VideoPlayerActivity.start(activity, videoUrl)
    }

    /**
     * When the experience data arrives, style 1 and style 2 pick their card images and any other
     * style shows the white color resource. Tapping the card claims it, and the page is told with
     * id 33 only when that claim succeeds.
     */
    private fun handleVipExperience(json: JsonObject?) {
        if (json == null) {
            return
        }
        val learningListId = json.get("learningListId")?.asString
        val learningServerId = json.get("learningServerId")?.asString
        activity.showLoadingDialog()
        UserBiz.getInstance().fetchVipExperience(activity, learningListId, learningServerId, {
            activity.dismissLoadingDialog()
            val cardContent = VipGetCardDialogFragment.CardContent().apply {
                imageId = when (it.style) {
                    1 -> R.mipmap.card_get_chinese
                    2 -> R.mipmap.card_get_math
                    else -> R.color.white
                }
                listener = object : VipGetCardDialogFragment.OnCardActionListener {
                    override fun onClick() {
                        VipStudyViewModel.receiveExperienceCard(activity, it.learningVipId, it.style, {
                            // Here it refers to the claim result, which shadows the experience
                            // data captured above.
                            if (it != null && it.isSuccess) {
                                this@WebViewHelper.callJsFunction(33, "")
                            }
                        })
                    }
                }
            }
            VipGetCardDialogFragment.show(activity, cardContent)
        })
    }

    /**
     * Nothing is shown unless isOpen is true. The card displays the page's image url, and tapping
     * it opens the service chat.
     */
    private fun handleVipCardDialog(json: JsonObject?) {
        if (json == null) {
            return
        }
        var isOpen = false
        if (json.has("isOpen")) {
            isOpen = json.get("isOpen").asBoolean
        }
        var url = ""
        if (json.has("url")) {
            url = json.get("url").asString
        }
        var key = ""
        if (json.has("key")) {
            key = json.get("key").asString
        }
        if (!isOpen) {
            return
        }
        val cardContent = VipGetCardDialogFragment.CardContent().apply {
            imageUrl = url
            listener = object : VipGetCardDialogFragment.OnCardActionListener {
                override fun onClick() {
                    QiyuServiceHelper.openServiceChat(activity, "", "购买VIP", "放弃购买VIP咨询客服")
                }
            }
        }
        VipGetCardDialogFragment.show(activity, cardContent)
    }

    /**
     * All fields are read as strings defaulting to "". Only title and intro go to the dialog; the
     * others go to the print-URL request. As in handlePrint, a failed request shows nothing.
     */
    private fun handleWrongBookPrint(json: JsonObject?) {
        if (json == null) {
            return
        }
        val grade = json.getValueOrDefault("grade", "")
        val title = json.getValueOrDefault("title", "")
        val intro = json.getValueOrDefault("intro", "")
        val mistakeIds = json.getValueOrDefault("mistakeIds", "")
        val quizIds = json.getValueOrDefault("quizIds", "")
        val subject = json.getValueOrDefault("subject", "")
        val variants = json.getValueOrDefault("variants", "")
        DiscoveryBiz.getInstance().getWrongBookPrintUrl(activity, mistakeIds, quizIds, subject, grade, variants) { resultEntity ->
            if (resultEntity != null && resultEntity.isSuccess) {
                var showPrintUrl: String? = null
                resultEntity.data?.asJsonObject?.let {
                    val e = it.get("url")
                    showPrintUrl = e?.asString
                }
                PrintDialogFragment().apply {
                    setShareInfo(showPrintUrl, title, intro)
                    show(this@WebViewHelper.activity.supportFragmentManager, "")
                }
            }
        }
    }


    /**
     * Clears audioList, remembers the product and rebuilds it through buildPlayItems; the returned
     * rows are not used here. With an active player the existing token is used directly. Otherwise
     * playback is stopped and the token callback is assigned before connect(), so it is in place
     * whenever the token is reported.
     */
    private fun handlePlayList(bean: PlayListResultBean?) {
        if (bean == null) {
            return
        }
        audioList.clear()
        this@WebViewHelper.product = bean.product
        val app = activity.application as App
        buildPlayItems(bean)
        if (app.playerActive) {
            val token = app.sessionToken!!
            startPlayback(token)
        } else {
            app.stopPlayback()
            app.sessionTokenCallback = object : App.SessionTokenCallback {
                override fun onSessionTokenReady(token: MediaSessionCompat.Token?) {
                    startPlayback(token!!)
                }
            }
            app.mediaBrowser.connect()
        }
    }

    /**
     * Runs in a posted runnable. No labelName, or an empty one, finishes this activity. Otherwise
     * activities are finished down to that label, and this activity is finished if that call
     * returns false.
     */
    private fun handleLabelCheck(json: JsonObject?) {
        activity.postDelayed2({
            var labelName: String? = null
            if (json != null && json.has("labelName")) {
                labelName = json.get("labelName").asString
            }
            if (labelName.isNullOrEmpty()) {
                ActivityStack.finishActivity(activity)
            } else {
                if (!ActivityStack.finishActivitiesUntil(labelName)) {
                    ActivityStack.finishActivity(activity)
                }
            }
        }, 0)
    }

    /**
     * A logged-in user's base data goes to the page with id 0. Otherwise the login screen opens
     * and a sticky LoginEvent is posted afterwards.
     */
    private fun requireLogin() {
        val isLoggedIn = UserBiz.getInstance().isLoggedIn()
        if (isLoggedIn) {
            val json = WebBaseData.generate(activity)
            callJsFunction(0, json.toJsonString(true))
        } else {
            LoginActivity.navigateToLogin()
            activity.postDelayed2({ EventBusHelper.postStickyEvent(LoginEvent()) }, 0)
        }
    }

    /**
     * Code 55 forces full screen without a title bar and opens MicroLessonPPTActivity. Any other
     * code that reaches here, which in this file is only 99, opens WebViewActivity.
     */
    private fun openWebPage(code: Int, json: JsonObject?) {
        if (json == null) {
            return
        }
        val bean = JsonHelper.fromJsonElement(WebViewContract.OpenNewWebPage::class.java, json)
        if (bean == null) {
            return
        }
        if (code == 55) {
            bean.fullScreen = true
            bean.titleBarVisible = false
            MicroLessonPPTActivity.start(activity, bean)
        } else {
            WebViewActivity.start(activity, bean)
        }
    }

    /**
     * Saves only when productId is non-empty, storing the whole JSON text as the record. The
     * completion callback does nothing.
     */
    private fun saveThirdpartyHistory(json: JsonObject?) {
        if (json == null) {
            return
        }
        val productId = json.getValueOrDefault("productId", "")
        if (!TextUtils.isEmpty(productId)) {
            VideoHistoryBiz.saveHistoryRecord(activity, productId, json.toString(), {
            })
        }
    }

    /**
     * Replaces the queue's metadata list from audioList, then sends the entry for audioId (a null
     * id is looked up as "") as the NOW_METADATA custom action. It needs mediaController set, or
     * nothing is sent.
     */
    private fun sendNowMetadata(audioId: String?) {
        val app = activity.application as App
        app.playQueueManager.setMetadataList(buildMediaMetadata())
        val bundle = Bundle()
        bundle.putParcelable("MEDIA_INFO", app.playQueueManager.findMetadataById(audioId ?: ""))
        mediaController?.transportControls?.sendCustomAction("com.midero.mediaplayer.NOW_METADATA", bundle)
    }

    /**
     * An empty key is ignored. The insert runs on a new thread and the page gets no answer.
     * Exceptions thrown while reading the fields show a toast prefixed with the current thread's
     * name.
     */
    private fun saveKeyValue(json: JsonObject?) {
        try {
            val key = json.getValueOrDefault("key", "")
            val value = json.getValueOrDefault("value", "")
            if (key.length > 0) {
                Thread {
                    val data = H5StringKeyData()
                    data.key = key
                    data.value = value
                    AppDbHelper.getInstance(activity).appDb.h5StringKeyDao().insert(data)
                }.start()
            }
        } catch (e: Exception) {
            val message = Thread.currentThread().name + " --> " + activity.getString(R.string.net_client_exception)
            activity.showToast(message)
        }
    }
}

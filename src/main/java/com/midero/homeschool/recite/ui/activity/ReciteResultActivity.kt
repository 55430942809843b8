/*
 * Shows the result of one recitation: it reads a ReciteResultBean from the launching intent, fills
 * the score board from the bean's JSON result, plays back the recorded audio, and hosts a web page
 * that receives the result data on request. When the bean has no recordId, loadData first uploads
 * it and takes the server's historyId and recordId; either way it then reloads the recite list,
 * and only afterwards does bindNextButton decide between continuing and completing. onCreate calls
 * loadData before init, so resultBean is already set when initPlayer prepares its URL. The web
 * page is loaded in onGlobalLayoutComplete, after the drawer has been sized.
 */
package com.midero.homeschool.recite.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.activity.viewModels
import app.binding.ReciteResultBinding
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.main.webengine.WebViewHelper
import com.midero.homeschool.recite.model.ReciteResultBean
import com.midero.homeschool.recite.model.ScoreRating
import com.midero.homeschool.recite.model.ScoreRatingStr
import com.midero.homeschool.recite.viewmodel.ReciteViewModel
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.thirdparty.sharesdk.ShareBusiness
import com.midero.homeschool.thirdparty.sharesdk.ShareContent
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.setStatusBarTransparent
import com.midero.homeschool.util.showToast
import com.midero.homeschool.view.SlidingView
import com.midero.mediaplayer.AliVodPlayerHelper
import com.midero.toolkit.util.DateHelper
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.util.setThrottledClickListener
import com.midero.toolkit.util.toJsonElement
import com.midero.toolkit.util.toJsonString
import java.text.DecimalFormat

class ReciteResultActivity : BaseActivity() {

    companion object {
        /**
         * Puts the bean under the "__DATA" key that loadData reads, and leaves the calling
         * activity open.
         */
        fun start(activity: BaseActivity, reciteResultBean: ReciteResultBean) {
            val extras = Bundle()
            extras.putParcelable("__DATA", reciteResultBean)
            ActivityStack.startActivity(activity, ReciteResultActivity::class.java, extras, 0, finishSelf = false)
        }
    }

    lateinit var aliVodPlayerHelper: AliVodPlayerHelper
    private var resultBean: ReciteResultBean? = null
    private val viewModelDelegate: ReciteViewModel by viewModels()
    private val bindingDelegate: ReciteResultBinding by lazy {
        ReciteResultBinding.inflate(this.layoutInflater)
    }
    private lateinit var webViewHelper: WebViewHelper
    /**
     * Goes back to the recite list for the shared learningListId and contentId rather than to the
     * previous screen, then closes this one. The back key reaches here through onKeyDown.
     */
    override fun handleBack() {
        ReciteListActivity.start(
            this,
            ReciteViewModel.SHARE.learningListId,
            ReciteViewModel.SHARE.contentId
        )
        finish()
    }

    /**
     * The status-bar settings come before super.onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        statusBarTintEnabled = false
        setStatusBarTransparent()
        super.onCreate(savedInstanceState)
        setContentView(bindingDelegate.root)
        loadData()
        init()
    }

    /**
     * Runs only from loadReciteDataInfo callbacks, because hasUnstudiedRecite depends on the
     * reloaded list. Part mode is matched case-insensitively here. partList is cleared so the next
     * recitation starts with no paragraphs chosen.
     */
    private fun bindNextButton() {
        if (viewModelDelegate.hasUnstudiedRecite()) {
            bindingDelegate.nextText.setText(R.string.recite_next)
            bindingDelegate.nextText.setOnClickListener {
                viewModelDelegate.selectFirstUnstudied()
                ReciteViewModel.SHARE.partList.clear()
                if (ReciteViewModel.SHARE.reciteBean?.recite?.equals("part", true)!!) {
                    PartSelectActivity.start(this)
                } else {
                    ReciteMainActivity.start(this)
                }
            }
        } else {
            bindingDelegate.nextText.setText(R.string.complete)
            bindingDelegate.nextText.setOnClickListener {
                ReciteListActivity.start(
                    this,
                    ReciteViewModel.SHARE.learningListId,
                    ReciteViewModel.SHARE.contentId
                )
            }
        }
    }

    /**
     * Starts as the bean's ids and is replaced by the server's ids after a successful upload. The
     * share link uses the value current at tap time, so sharing before the upload returns uses the
     * bean's ids.
     */
    var historyId: String? = ""
    var recordId: String? = ""
    /**
     * Set by onError, so the next tap on the play button prepares the recording again instead of
     * calling start.
     */
    private var preparePending = false

    private fun init() {
        aliVodPlayerHelper = AliVodPlayerHelper(this)
        webViewHelper = WebViewHelper(this, bindingDelegate.webContentView)
        // Returns an empty string for every action; only action 45 has an effect.
        webViewHelper.setEventUIHandler(object : WebViewContract.IEventUIHandler() {
            override fun passDataToApp(action: Int, data: JsonObject?): String {
                when (action) {
                    // the page asks for the recite result
                    45 -> {
                        pushResultToWeb()
                    }
                }
                return ""
            }
        })

        // The loading dialog stays up until the player's onPrepared or onError dismisses it.
        showLoadingDialog()
        initPlayer()

        bindingDelegate.shareLayout.setThrottledClickListener {
            val shareContent = ShareContent().apply {
                title = "我完成了课文背诵，来听听我背得怎么样吧。"
                text = ""
                // AppConfig.shareFormat is filled with historyId, recordId and "recite", in that
                // order.
                titleUrl = String.format(
                    AppConfig.shareFormat,
                    historyId,
                    recordId,
                    "recite"
                )
            }
            ShareBusiness.Builder(this, shareContent).createDialog().showWechatButton().showWechatZoneButton().showQqButton().show()
        }
        // There are three cases: after an error it re-prepares, otherwise it starts or pauses. The
        // label and icon always show the action the next tap will take.
        bindingDelegate.playRecordLayout.setOnClickListener {
            if (preparePending) {
                preparePending = false
                initPlayer()
            } else if (!aliVodPlayerHelper.isPlaying()) {
                aliVodPlayerHelper.start()
                bindingDelegate.playStatusText.setText(R.string.pause_record)
                bindingDelegate.playStatusImage.setImageResource(R.mipmap.icon_playing)
            } else {
                aliVodPlayerHelper.pause()
                bindingDelegate.playStatusText.setText(R.string.play_record)
                bindingDelegate.playStatusImage.setImageResource(R.mipmap.icon_pause)
            }
        }
    }

    /**
     * Mutates the shared reciteBean.pinyin object in place. Repeated calls replace the "paragraph"
     * and "answer" keys rather than duplicating them. Unlike bindNextButton, the part check here
     * is case-sensitive. The finished object is passed as a string to JS function 11.
     */
    private fun pushResultToWeb() {
        val jsonObj = ReciteViewModel.SHARE.reciteBean?.pinyin as JsonObject
        if (ReciteViewModel.SHARE.reciteBean?.recite.equals("part")) {
            jsonObj.add(
                "paragraph",
                ReciteViewModel.SHARE.partList.toJsonElement()
            )
        }
        val jsonParser = JsonParser()
        jsonObj.add("answer", jsonParser.parse(resultBean?.result))
        webViewHelper.callJsFunction(11, jsonObj.toString())
    }

    private fun loadData() {
        if (intent.hasExtra("__DATA")) {
            resultBean = intent.getParcelableExtra("__DATA")
            historyId = resultBean?.historyId
            recordId = resultBean?.recordId
            "===${resultBean.toJsonString()}"
            // A result opened again from the list already has its server ids and is not sent
            // again; only the list is reloaded for the next button.
            if (!TextUtils.isEmpty(recordId)) viewModelDelegate.loadReciteDataInfo(
                this,
                ReciteViewModel.SHARE.learningListId,
                ReciteViewModel.SHARE.contentId
            ) {
                bindNextButton()
            } else viewModelDelegate.uploadReciteResult(
                this,
                ReciteViewModel.SHARE,
                resultBean
            ) {
                // Only a successful response with non-empty data replaces the ids. On failure the
                // list is still reloaded, so the next button is bound either way.
                if (it?.isSuccess == true) {
                    if (!TextUtils.isEmpty(it?.dataAsString)) {
                        val jsonObj = it?.data as JsonObject
                        historyId = jsonObj.get("historyId").asString
                        recordId = jsonObj.get("recordId").asString
                    }
                }
                viewModelDelegate.loadReciteDataInfo(
                    this,
                    ReciteViewModel.SHARE.learningListId,
                    ReciteViewModel.SHARE.contentId
                ) {
                    bindNextButton()
                }

            }
        }
        // Pronunciation and fluency are averaged over the "lines" array. For example, two lines
        // with pronunciation 80 and 90 give 85.0, shown as "85.00%". If the array is empty, both
        // sums are divided by 0 and become NaN.
        resultBean?.let { bean ->
            val jsonParser = JsonParser()
            val rootElement = jsonParser.parse(bean.result!!).asJsonObject
            val jsonArray = rootElement.get("lines").asJsonArray
            val lineCount = jsonArray.size()
            var pron = 0.0
            var flu = 0.0
            for (i in 0 until jsonArray.size()) {
                val jsonObj = jsonArray[i].asJsonObject
                pron += jsonObj.get("pronunciation").asDouble
                flu += jsonObj.get("fluency").asDouble
            }
            pron /= lineCount
            flu /= lineCount
            val decimalFormat = DecimalFormat("0.00")
            // The overall score drives the rating bar and, through ScoreRatingStr, the rating
            // text.
            val score = rootElement.get("score").asFloat
            val resultRating = ScoreRating(score)
            bindingDelegate.resultRatingBar.setRating(resultRating.rating)
            val ratingStr = ScoreRatingStr(resultRating.rating)
            bindingDelegate.resultInfoRatingText.text = ratingStr.ratingStr

            // The averages get a "%" appended without scaling, so they are shown on whatever scale
            // the result JSON uses.
            bindingDelegate.accuracyValueView.text = decimalFormat.format(pron) + "%"
            bindingDelegate.smoothnessValueView.text = decimalFormat.format(flu) + "%"

            bindingDelegate.useTimeValueView.text = DateHelper.formatElapsed(bean.usedTime)

            // A score of exactly 90 gets the excellent image; 89.9 gets the other one.
            if (score >= 90f) {
                bindingDelegate.resultImage.setImageResource(R.mipmap.result_img_excellent)
            } else {
                bindingDelegate.resultImage.setImageResource(R.mipmap.result_img_fighting)
            }

        }
    }

    /**
     * Registers a fresh listener each time and then prepares the recording URL. This runs from
     * init, from a tap after an error, and after each completion.
     */
    private fun initPlayer() {
        aliVodPlayerHelper.setListener(object : AliVodPlayerHelper.PlaybackListener {
            override fun onPrepared() {
                dismissLoadingDialog()
            }

            override fun onError(error: String) {
                resultBean?.resultUrl.let { }
                dismissLoadingDialog()
                showToast(error)
                bindingDelegate.playStatusText.setText(R.string.play_record)
                bindingDelegate.playStatusImage.setImageResource(R.mipmap.icon_pause)
                // The listener is re-registered and the same URL is prepared again on the next
                // tap, so the recording can be replayed after an error.
                preparePending = true
            }

            // Resets the controls to "play" and prepares the URL again, so the recording can be
            // played again after it ends.
            override fun onCompletion() {
                bindingDelegate.playStatusText.setText(R.string.play_record)
                bindingDelegate.playStatusImage.setImageResource(R.mipmap.icon_pause)
                initPlayer()
            }

            override fun onStopped() {

            }
        })
        aliVodPlayerHelper.prepare(resultBean?.resultUrl)
    }

    /**
     * The helper is told to stop its progress timer, stop playback and release, in that order.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (aliVodPlayerHelper != null) {
            aliVodPlayerHelper.stopProgressTimer()
            aliVodPlayerHelper.stop()
            aliVodPlayerHelper.release()
        }
    }

    /**
     * Runs after layout because the heights it reads are only known then. The drawer's minimum
     * height is the parent's height minus the info board's height minus 10dp. For example, 2000px
     * − 600px − 30px (10dp at density 3) gives 1370px.
     */
    override fun onGlobalLayoutComplete(rootView: View) {
        bindingDelegate.slidingDrawer.setMinHeight(
            (bindingDelegate.slidingDrawer.parent as View).height - bindingDelegate.resultInfoBoardLayout.height - dpToPx(
                this,
                10f
            ))
        bindingDelegate.slidingDrawer.setScrollListener(object : SlidingView.ScrollListener {

            override fun onCollapsed() {

            }

            override fun onExpanded() {

            }

            override fun onPositionChanged(posY: Int) {
                val params =
                    bindingDelegate.resultInfoBoardLayout.layoutParams as RelativeLayout.LayoutParams
                // Keeps the info board moving with the drawer. When posY equals dragRange, the
                // board's top margin is 0.
                params.topMargin = posY - bindingDelegate.slidingDrawer.dragRange
                bindingDelegate.resultInfoBoardLayout.layoutParams = params
            }

            override fun onScrolled(posY: Int) {

            }
        })
        // Replaces the helper created in init with a new one that has the same handler, then loads
        // the home page. The page is loaded only at this point.
        webViewHelper = WebViewHelper(this, bindingDelegate.webContentView)
        webViewHelper.setEventUIHandler(object : WebViewContract.IEventUIHandler() {
            override fun passDataToApp(action: Int, data: JsonObject?): String {
                when (action) {
                    45 -> {
                        pushResultToWeb()
                    }
                }
                return ""
            }
        })
        webViewHelper.loadUrl(AppConfig.getHomeUrl())
    }

    /**
     * Back is consumed and routed to handleBack. Every other key gets the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val isBack = event.keyCode == KeyEvent.KEYCODE_BACK
        if (isBack) {
            handleBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}

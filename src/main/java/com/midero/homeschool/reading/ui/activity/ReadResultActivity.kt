/*
 * Shows the result of a reading exercise in one of two modes: right after a recording, when the
 * shared ReadingViewModel state still holds the user's read result, or when reopening an earlier
 * reading. onCreate picks the mode and wires the views. Once layout completes, the layout is
 * adjusted for the mode, and loadData either uploads the new result or fetches the stored detail.
 * setData then fills the ranking text, the like button, the web content and the playback button.
 * Both the back key and the complete button return to the read list.
 */
package com.midero.homeschool.reading.ui.activity

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.RelativeLayout

import androidx.activity.viewModels

import animation.AnimationListener

import app.binding.ActivityReadResultBinding

import cn.sharesdk.framework.Platform

import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.main.viewmodel.VipStudyViewModel
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.main.webengine.WebViewHelper
import com.midero.homeschool.reading.model.ReadRatingResult
import com.midero.homeschool.reading.model.ReadResultBean
import com.midero.homeschool.reading.model.ReadSocialInfo
import com.midero.homeschool.reading.ui.AudioPlayController
import com.midero.homeschool.reading.viewmodel.ReadingViewModel
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.thirdparty.sharesdk.ShareBusiness
import com.midero.homeschool.thirdparty.sharesdk.ShareContent
import com.midero.homeschool.thirdparty.sharesdk.ShareHelper
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.setStatusBarTransparent
import com.midero.homeschool.util.showToast
import com.midero.toolkit.util.ViewClickHelper
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.util.getValueOrDefault
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.view.DashLineDrawable

import java.util.HashMap

class ReadResultActivity : BaseActivity() {
    /**
     * MODE_READ_COMPLETE is chosen when ReadingViewModel.getShare().userReadResult is set, and
     * MODE_SEE_AGAIN otherwise.
     */
    enum class UIMode {
        MODE_READ_COMPLETE, MODE_SEE_AGAIN
    }

    private val readingViewModel: ReadingViewModel by viewModels()
    private val vipStudyViewModel: VipStudyViewModel by viewModels()
    private lateinit var webViewHelper: WebViewHelper
    /**
     * Null until loadData's callback fills it; setData does nothing while it is null.
     */
    var socialInfo: ReadSocialInfo? = null
    /**
     * Evaluation JSON of the reading, later sent to the web page by uploadAnswer as the "answer"
     * field.
     */
    var resultJson: JsonObject? = null
    var audioUrl: String? = null
    val audioController = AudioPlayController(this)
    val lock = Any()
    var usedTime: Long = 0
    /**
     * In read-complete mode, the raw score times ten, truncated to an Int, for comparison with
     * readBean.score.
     */
    private var score:Int = 0

    private fun uploadAnswer() {
        // Adds the evaluation under "answer" to the read bean's pinyin JSON and hands it to the
        // web page as JS function 11; runs when the page sends event 45.
        val json = ReadingViewModel.getShare().readBean?.pinyin as JsonObject
        json.add("answer", resultJson)
        webViewHelper.callJsFunction(11, json.toString())
    }

    private fun onPlayAudioClick(view:View) {
        audioUrl?.let {
            audioController.play(it, binding.imgPlayStatusView)
        }
    }

    private fun onCompleteClick(view:View) {
        handleBack()
    }

    private fun onAudioAnimationLoaded(composition:LottieComposition) {
        binding.imgPlayStatusView.setComposition(composition)
    }

    /**
     * complete runs only after the asynchronous load returns. In see-again mode it also runs when
     * no detail came back, and setData then returns early because socialInfo is still null.
     */
    private fun loadData(complete: () -> Unit) {
        if (UIMode.MODE_READ_COMPLETE == mode) {
            val userReadResult: ReadResultBean? = ReadingViewModel.getShare().userReadResult
            resultJson = userReadResult?.result
            audioUrl = userReadResult?.resultUrl
            usedTime = userReadResult?.usedTime?:0L
            // Example: a score of 9.57 becomes 95.7 and is truncated to 95.
            score = ((userReadResult?.result.getValueOrDefault("score", 0f) as Number).toFloat() * 10).toInt()
            // When below the stored best, the user is told this attempt will not overwrite the
            // earlier record, but the upload below still runs.
            if (!isScoreEnough()) {
                showToast("朗读得没有之前好哦，不会覆盖之前的记录")
            }
            readingViewModel.uploadReadResult(
                    this@ReadResultActivity, ReadingViewModel.getShare(), userReadResult
            ) { result ->
                socialInfo = result
                complete()
            }
        } else if (UIMode.MODE_SEE_AGAIN == mode) {
            readingViewModel.loadHasReadDetail(this, ReadingViewModel.getShare().readBean?.id) {
                if (it != null) {
                    socialInfo = ReadSocialInfo().convert(it)
                    try {
                        // The stored result is a JSON string; if parsing fails, an empty object is
                        // used so resultJson is never left as stale data from a failed parse.
                        resultJson = JsonParser().parse(it.result).asJsonObject
                    } catch (e: Exception) {
                        resultJson = JsonHelper.newEmptyJsonObject()
                    }
                    audioUrl = it.audioUrl
                    usedTime = it.usedTime
                }
                complete()
            }
        }
    }

    /**
     * Instead of a plain back navigation, reopens the read list for the shared list and content
     * ids, then closes this screen.
     */
    override fun handleBack() {
        ReadListActivity.start(this, ReadingViewModel.getShare().learningListId,
                ReadingViewModel.getShare().contentId)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // These are set before super.onCreate so they are in place while BaseActivity's onCreate
        // runs.
        statusBarTintEnabled = false
        setStatusBarTransparent()
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // onDestroy clears userReadResult, so a later visit to this screen opens in see-again
        // mode.
        this.mode = if (ReadingViewModel.getShare().userReadResult == null)
            UIMode.MODE_SEE_AGAIN else UIMode.MODE_READ_COMPLETE
        // Registered as a lifecycle observer so the audio controller follows the activity's
        // lifecycle.
        lifecycle.addObserver(audioController)
        init()
        DashLineDrawable.applyTo(binding.dashSpanLineView, Color.parseColor("#FFB843"))
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        ReadingViewModel.getShare().userReadResult = null
    }

    /**
     * Moves the view horizontally from 0 to distance pixels over 500 ms; the listener is optional.
     */
    private fun slideView(v: View, distance: Int, animatorListener: AnimationListener?) {
        val animator = ObjectAnimator.ofFloat(v, View.TRANSLATION_X, 0f, distance.toFloat())
        val animatorSet = AnimatorSet()
        animatorSet.setDuration(500).interpolator = AccelerateDecelerateInterpolator()
        animatorSet.play(animator)
        animatorListener?.let {
            animatorSet.addListener(animatorListener)
        }
        animatorSet.start()
    }

    /**
     * Overwritten in onCreate before any layout callback reads it.
     */
    @Volatile
    private var mode = UIMode.MODE_READ_COMPLETE
    /**
     * Data loading starts here rather than in onCreate, so views are measured by the time
     * setTipText animates from tvRatingText's height.
     */
    override fun onGlobalLayoutComplete(rootView: View) {
        super.onGlobalLayoutComplete(rootView)
        binding.slidingDrawer.viewTreeObserver.addOnScrollChangedListener {
            onScrollChanged()
        }
        if (UIMode.MODE_READ_COMPLETE == mode) {
            binding.headBgImgView.visibility = View.GONE
            binding.headLottieAnimView.visibility = View.VISIBLE
        } else if (UIMode.MODE_SEE_AGAIN == mode) {
            binding.headBgImgView.visibility = View.VISIBLE
            binding.headLottieAnimView.visibility = View.GONE
            var layoutParams:RelativeLayout.LayoutParams = binding.mainRankingInfoLayout.layoutParams as RelativeLayout.LayoutParams
            layoutParams.topMargin = dpToPx(75f)
            binding.mainRankingInfoLayout.layoutParams = layoutParams

            layoutParams = binding.headBgImgView.layoutParams as RelativeLayout.LayoutParams
            layoutParams.topMargin = dpToPx(30f)
            binding.headBgImgView.layoutParams = layoutParams

            layoutParams = binding.ratingInfoLayout.layoutParams as RelativeLayout.LayoutParams
            layoutParams.height =  dpToPx(16f)
            layoutParams.topMargin = dpToPx(16f)
            binding.ratingInfoLayout.layoutParams = layoutParams
        }
        loadData {
            setData()
        }
    }

    /**
     * Shows the back button only after the drawer has scrolled more than 400 dp.
     */
    private fun onScrollChanged() {
        var sY = binding.slidingDrawer.scrollY
        if (sY > dpToPx(400f)) {
            backButtonView?.visibility = View.VISIBLE
        } else {
            backButtonView?.visibility = View.GONE
        }
    }

    private fun setData() {
        val socialInfo = this.socialInfo?:return
        // The server score is on a ten-times scale; for example, 87 gives a rating of 8.7.
        val rrResult = ReadRatingResult(socialInfo.score.toFloat() / 10)

        var helper: WebViewHelper? = null
        // Only a fresh reading gets the header celebration animation. It is chosen from the rating
        // of the current raw score and plays once its asset loads asynchronously.
        if (UIMode.MODE_READ_COMPLETE == mode) {
            val userReadResult = ReadingViewModel.getShare().userReadResult
            val score:Float = (userReadResult?.result.getValueOrDefault("score", 0f)
                    as Number).toFloat()
            val reading = ReadRatingResult(score)

            LottieCompositionFactory.fromAsset(this, reading.lottieAnimName)
                    .addListener { onLikeAnimationLoaded(it) }
        }

        setRankText(rrResult)
        // A like reveals the user's head, sends the like and, on success, adds one to the count
        // and redraws the rank text. It also plays the like animation and then a wobble.
        ViewClickHelper.throttleClick(binding.lottieLikeLayout) {
            vipStudyViewModel.showVipBubbleIfNeeded(binding.lottieLikeLayout, "点赞")
            binding.likeHeadFirst.visibility = View.VISIBLE
            ReadingViewModel.setReadLike(this, this@ReadResultActivity.socialInfo!!.readingId!!, false) { liked ->
                if (liked) socialInfo!!.cumulativeLikeCount(1)
                setRankText(rrResult)
            }
            binding.lottieLikeView.playAnimation()
            binding.lottieLikeView.addAnimatorListener(object : AnimationListener() {
                override fun onAnimationEnd(animation: Animator) {
                    // The listener removes itself, so repeated clicks do not stack wobble
                    // animations.
                    binding.lottieLikeView.removeAnimatorListener(this)
                    playRotateAnimation(binding.lottieLikeLayout, null)
                }
            })
        }
        LottieCompositionFactory.fromAsset(this, "AeAnimation/Like.json").addListener { result -> onLikeButtonAnimationLoaded(result)}

        helper = webViewHelper
        helper.loadUrl(AppConfig.getUrl());
        // Shows the formatted reading time, and makes the play button wider or narrower with the
        // recording's duration.
        binding.tvMyLike.text = ReadingViewModel.formatReadTime(usedTime)
        ReadingViewModel.applyWidthForDuration(binding.btnPlayRecord, binding.btnPlayRecord.layoutParams, usedTime)
        binding.ratingInfoBar.rating = rrResult.star
    }

    private fun onLikeAnimationLoaded(composition:LottieComposition) {
        binding.headLottieAnimView.setComposition(composition)
        binding.headLottieAnimView.playAnimation()
    }

    private fun onLikeButtonAnimationLoaded(composition: LottieComposition) {
        binding.lottieLikeView.setComposition(composition)
    }

    /**
     * Builds the tip line in three forms: a fresh reading that meets the best score, a fresh
     * reading below it, and a revisit. In each ranked form, start and end bracket only the
     * appended level string, so the red span colors just the rank number.
     */
    private fun setRankText(rrResult: ReadRatingResult) {
        if (UIMode.MODE_READ_COMPLETE == mode) {
            if (isScoreEnough()) {
                val builder = StringBuilder()
                // For ranks up to 20, the rating text leads the sentence; for lower ranks, it
                // follows the rank.
                if(socialInfo!!.level <= 20) {
                    builder.append(rrResult.text).append("排在").append(socialInfo?.city?:readingViewModel.cityName).append("第")
                    val start = builder.length
                    builder.append(socialInfo!!.formatLevelStr())
                    val end = builder.length
                    builder.append("名!")
                    val spannable = SpannableString(builder.toString())
                    spannable.setSpan(ForegroundColorSpan(Color.parseColor("#FF2E28")), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    setTipText(spannable)
                } else {
                    builder.append("排在").append(socialInfo?.city?:readingViewModel.cityName).append("第")
                    val start = builder.length
                    builder.append(socialInfo!!.formatLevelStr())
                    val end = builder.length
                    builder.append("名!").append(rrResult.text)
                    val spannable = SpannableString(builder.toString())
                    spannable.setSpan(ForegroundColorSpan(Color.parseColor("#FF2E28")), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    setTipText(spannable)
                }
            } else {
                // Below the best score, no rank is shown; the user gets encouragement text and the
                // hint about needed likes.
                setTipText("这次没有之前读得好，要加油哦~")
                binding.needLikeNumberHintView.visibility = View.VISIBLE
            }
        } else {
            val builder = StringBuilder()
            builder.append("我在").append(socialInfo?.city?:"").append("朗读势力榜排第")
            val start = builder.length
            builder.append(socialInfo!!.formatLevelStr())
            val end = builder.length
            builder.append("名")
            val spannable = SpannableString(builder.toString())
            spannable.setSpan(ForegroundColorSpan(Color.parseColor("#FF2E28")), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            setTipText(spannable)
        }
        binding.tvAudioLength.text = socialInfo!!.zan.toString()
        // The next rank to reach is one above the current level, but never below 1; for example,
        // level 5 gives 4, and level 1 gives 1.
        val needLikeNum = if (socialInfo!!.level - 1 <= 0) 1 else socialInfo!!.level - 1
        binding.nextRankLikeHead.setShowText("${needLikeNum}名")
        binding.rankHintView.text = "距离第${needLikeNum}名还差 ${socialInfo!!.nextExp} 个赞"
        binding.likeHeadFirst.setHead(socialInfo!!.portrait)
        binding.likeHead.setHead(socialInfo!!.portrait)
        binding.nextRankLikeHead.setHead(socialInfo!!.nextUserPortrait)

        // At first place there is no next rank to chase, so the gap hint and dash line are hidden.
        // The share buttons then offer to share the ranking, and the top-place scale animation
        // plays.
        if (1 == socialInfo!!.level) {
            binding.no1Layout.visibility = View.GONE
            binding.dashSpanLineView.visibility = View.GONE
            binding.rankHintView.visibility = View.GONE
            binding.shareBtnName.setText("分享排名")
            binding.shareName2.setText("分享排名")
            binding.shadowLikeHead.setHead(socialInfo!!.portrait)
            playScaleAnimation()
        }
    }

    /**
     * Sets the text, then slides it up from one text-height below into place over 200 ms.
     */
    private fun setTipText(spanStr:CharSequence) {
        binding.tvRatingText.setText(spanStr)
        val animator = ObjectAnimator.ofFloat(binding.tvRatingText, View.TRANSLATION_Y, binding.tvRatingText.height.toFloat(), 0f)
        animator.duration = 200
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.start()
    }

    /**
     * An equal score counts as enough, and a missing read bean or score means any score passes.
     */
    private fun isScoreEnough():Boolean {
        val bean = ReadingViewModel.getShare().readBean
        val highScore = bean?.score?:0
        return score >= highScore
    }

    /**
     * Builds share content with the reading's title (newlines removed) and a share URL with
     * {readingId} replaced by this reading's id. It then offers WeChat, WeChat Moments and QQ.
     */
    private fun share() {
        if (socialInfo == null) return
        vipStudyViewModel.showVipBubbleIfNeeded(binding.shareLayout1, "分享")
        val content = ShareContent()
        val title = ReadingViewModel.getShare().readBean?.title ?: ""
        content.title = "我家宝贝朗读了《${title.replace("\n", "")}》"
        content.text = "快来听听我读得怎么样吧！"
        content.titleUrl = AppConfig.getShareUrl().replace("{readingId}", socialInfo!!.readingId.toString())
        val builder = ShareBusiness.Builder(this, content)
        builder.createDialog().showWechatButton().showWechatZoneButton().showQqButton().withActionListener(object : ShareHelper.EmptyActionListener() {
            override fun onComplete(platform: Platform?, i: Int, hashMap: HashMap<String, Any>?) {
                onShareComplete(true)
            }
        }).show()
    }

    fun onShareComplete(b:Boolean) {

    }

    /**
     * Grows the user's head from 0.6 to full scale and opacity over 200 ms, then starts the light
     * effect behind it.
     */
    private fun playScaleAnimation() {
        binding.likeHeadFirst.visibility = View.VISIBLE
        val animator1 = ObjectAnimator.ofFloat(binding.likeHeadFirst, View.SCALE_X, 0.6f, 1f)
        val animator2 = ObjectAnimator.ofFloat(binding.likeHeadFirst, View.SCALE_Y, 0.6f, 1f)
        val animator3 = ObjectAnimator.ofFloat(binding.likeHeadFirst, View.ALPHA, 0.6f, 1f)
        val set = AnimatorSet()
        set.duration = 200
        set.interpolator = AccelerateDecelerateInterpolator()
        set.addListener(object : AnimationListener() {
            override fun onAnimationEnd(animation: Animator) {
                binding.buddhaLightView.startAnim()
            }
        })
        set.playTogether(animator1, animator2, animator3)
        set.start()
    }

    /**
     * Pivots at the bottom center and swings the view 10 degrees each way and back over 800 ms.
     */
    private fun playRotateAnimation(v: View, animatorListener: AnimationListener?) {
        v.pivotX = v.width / 2.toFloat()
        v.pivotY = v.height.toFloat()
        val animator = ObjectAnimator.ofFloat(v, View.ROTATION, 0f, 10f, 0f, -10f, 0f)
        val animatorSet = AnimatorSet()
        animatorSet.setDuration(800).interpolator = AccelerateDecelerateInterpolator()
        animatorSet.play(animator)
        if (animatorListener != null) {
            animatorSet.addListener(animatorListener)
        }
        animatorSet.start()
    }

    /**
     * Inflated on first access; onCreate's setContentView makes that happen before any other view
     * work.
     */
    val binding: ActivityReadResultBinding by lazy {
        ActivityReadResultBinding.inflate(layoutInflater)
    }

    /**
     * Must run before setData, which uses webViewHelper; onCreate calls it, while setData only
     * runs later from the layout callback.
     */
    private fun init() {
        webViewHelper = WebViewHelper(this, binding.webContent)
        webViewHelper.setEventUIHandler(object : WebViewContract.IEventUIHandler() {
            override fun passDataToApp(eventCode: Int, body: JsonObject?): String {
                // Event 45 from the page triggers sending the answer back; every event gets an
                // empty string as reply.
                if (eventCode == 45) {
                    uploadAnswer()
                }
                return ""
            }

        })
        binding.btnPlayRecord.setOnClickListener(::onPlayAudioClick)
        binding.tvNext.setText(R.string.complete)
        binding.tvNext.setOnClickListener(::onCompleteClick)

        ViewClickHelper.throttleClick(binding.shareLayout1) {
            share()
        }
        ViewClickHelper.throttleClick(binding.shareLayout2) {
            share()
        }

        binding.likeHeadFirst.setShowText("我")
        binding.likeHead.setShowText("我")
        binding.shadowLikeHead.setShowText("我")
        // The play indicator loops for as long as it is playing.
        binding.imgPlayStatusView.repeatCount = ValueAnimator.INFINITE
        LottieCompositionFactory.fromAsset(this, "AeAnimation/AudioPlay.json").addListener { result -> onAudioAnimationLoaded(result)}
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is consumed here, so it follows handleBack instead of the default finish.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        /**
         * Starts the screen with an empty bundle, because all data comes from the shared
         * ReadingViewModel state; the calling activity stays open.
         */
        fun start(activity: BaseActivity) {
            val intent = Bundle()
            ActivityStack.startActivity(activity, ReadResultActivity::class.java, intent, 0, finishSelf = false)
        }
    }


}

/*
 * Plays a video preview of a math lesson and keeps the on-screen content in step with playback.
 * loadPreviewInfo fetches the preview bean with ids from the launching intent, then binds the
 * title, intro, first image and duration, and prepares the player. The player's listener drives
 * startProgressLoop, which posts updateProgress to turn the position into whole seconds that
 * trigger image fades, the tutor overlay and the progress bar. Finishing playback prepares the
 * player again and, on the first finish, marks the shared selected content complete and shows a
 * reward.
 */
package com.midero.homeschool.prestudy.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.view.animation.LinearInterpolator
import app.binding.PreviewBinding
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.main.ui.fragment.RewardGotDialogFragment
import com.midero.homeschool.main.ui.view.CustomDialog2
import com.midero.homeschool.main.viewmodel.VipStudyViewModel
import com.midero.homeschool.mediaplayer.utils.ScreenSizeUtils
import com.midero.homeschool.prestudy.bean.MathPreStudyBean
import com.midero.homeschool.prestudy.biz.PreStudyBiz
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.LogUtil
import com.midero.homeschool.util.setStatusBarTransparent
import com.midero.homeschool.util.showToast
import com.midero.mediaplayer.AliVodPlayerHelper
import com.midero.toolkit.thirdparty.fresco.FrescoLoader

class MathPrepareActivity : BaseActivity() {

    /**
     * Stays null until the callback in loadPreviewInfo stores it, so every reader uses safe calls.
     */
    var previewBean: MathPreStudyBean? = null
    /**
     * Assigned in onCreate before loadPreviewInfo runs, so the player callbacks and click handlers
     * can use it.
     */
    lateinit var aliVodPlayerHelper: AliVodPlayerHelper
    val vBinding by lazy { PreviewBinding.inflate(layoutInflater) }
    /**
     * Starts empty and is overwritten by the intent extra only when that key is present.
     */
    private var learningListId: String? = ""
    private var contentId: String? = ""
    private var isReleased = false

    companion object {

        /**
         * Stores the ids under the same keys that loadPreviewInfo reads back.
         */
        fun start(activity: BaseActivity, learningListId: String?, contentId: String?) {
            val bundle = Bundle().apply {
                putString("learning_list_id", learningListId)
                putString("content_id", contentId)
            }
            ActivityStack.startActivity(activity, MathPrepareActivity::class.java, bundle)
        }
    }

    /**
     * Runs on each player progress callback. The maximum is recomputed from the duration in
     * milliseconds, e.g. 95,400 ms gives 95. The position is read before posting, so
     * updateProgress gets the value from this callback.
     */
    fun startProgressLoop() {
        if (isReleased) {
            return
        }
        val curp = aliVodPlayerHelper.currentPosition
        vBinding.progressView.setMaxProgress((aliVodPlayerHelper.duration / 1000).toInt())
        handler.post {
            updateProgress(curp)
        }
    }

    /**
     * Returns the controls to the replay state and prepares the same URL again through initPlayer.
     * The reward, the lit medal and the sync run only while the selected content is null or not
     * yet complete, so a repeat finish skips them. When the item is null, the completion flag
     * stays unset.
     */
    private fun handlePlayComplete() {
        vBinding.playLayout.visibility = View.VISIBLE
        vBinding.controlLayout.visibility = View.INVISIBLE
        initPlayer()

        val item = VipStudyViewModel.getShare().curSelContent
        if (item == null || !item.isStudyComplete) {
            RewardGotDialogFragment.show(this)
            vBinding.medalImage.setImageResource(R.mipmap.medal_light)
            VipStudyViewModel.getShare().curSelContent?.isStudyComplete = true
            VipStudyViewModel.syncVipStudyInfo(this, {
            })
        }
    }

    private fun onTutorDismissClick(view: View?) {
        vBinding.tutorView.visibility = View.INVISIBLE
        vBinding.tutorImage.visibility = View.INVISIBLE
        aliVodPlayerHelper.start()
        resetProgressMax()
    }

    /**
     * The pause icon is set after pausing and the playing icon after starting.
     */
    private fun onPlayPauseClick(view: View?) {
        if (aliVodPlayerHelper.isPlaying()) {
            aliVodPlayerHelper.pause()
            vBinding.playOrPauseImage.setImageResource(R.mipmap.icon_pause)
        } else {
            aliVodPlayerHelper.start()
            vBinding.playOrPauseImage.setImageResource(R.mipmap.icon_playing)
        }
    }

    /**
     * The listener is registered before prepare is called. If the duration is still zero when
     * onPrepared runs, updateMaxProgress keeps the earlier maximum.
     */
    private fun initPlayer() {
        aliVodPlayerHelper.setListener(object : AliVodPlayerHelper.PlaybackListener {

            private fun updateMaxProgress(activity: MathPrepareActivity) {
                val durationSeconds = activity.aliVodPlayerHelper.duration / 1000
                if (durationSeconds > 0) {
                    activity.vBinding.progressView.setMaxProgress(durationSeconds.toInt())
                }
            }

            override fun onProgress() {
                startProgressLoop()
            }

            override fun onCompletion() {
                handlePlayComplete()
            }

            override fun onError(error: String) {
                showToast(error)
            }

            override fun onPrepared() {
                aliVodPlayerHelper.startProgressTimer()
                handler.post {
                    updateMaxProgress(this@MathPrepareActivity)
                }
            }
        })
        aliVodPlayerHelper.prepare(previewBean?.media?.url)
    }

    /**
     * Falls back to a maximum of 100 when the bean, media or duration is null.
     */
    private fun resetProgressMax() {
        vBinding.playLayout.visibility = View.INVISIBLE
        vBinding.controlLayout.visibility = View.VISIBLE
        val durationm = previewBean?.media?.duration?.toLong()
        vBinding.progressView.setMaxProgress(durationm?.toInt() ?: 100)
    }

    /**
     * Index 0 is skipped because bindBasicInfo already shows it. An image fires only when its
     * startAt equals the current whole second. The AnimatorSet's duration applies to each child,
     * so the fade to alpha 128 and the return to 255 take two seconds each.
     */
    private fun animateImagesAt(seconds: Int) {
        previewBean?.media?.images?.forEachIndexed { index, image ->
            if (index == 0) {
                return@forEachIndexed
            }
            if (image.startAt == seconds) {
                // Fade out halfway and back in, swapping the image in between.
                val alphaOut = ObjectAnimator.ofInt(vBinding.contentImage, "imageAlpha", 128)
                alphaOut.addUpdateListener { animation ->
                    showImageAtMidpoint(index, image, animation)
                }
                val alphaIn = ObjectAnimator.ofInt(vBinding.contentImage, "imageAlpha", 255)
                AnimatorSet().apply {
                    duration = 2000
                    interpolator = LinearInterpolator()
                    playSequentially(alphaOut, alphaIn)
                    start()
                }
            }
        }
    }

    private fun showImageAtMidpoint(
        index: Int,
        image: MathPreStudyBean.MediaBean.ImagesBean,
        animation: ValueAnimator
    ) {
        val value = animation.animatedValue as Int
        LogUtil.debug("value=$value")
        // The image is swapped on the first frame at or below alpha 150, between 255 and 128 on the
        // fade-out; frames may step past 150 itself.
        if (value <= 150) {
            vBinding.contentImage.setImage(image.url)
            // Removing the listener stops the remaining fade-out frames from loading the same
            // image again.
            animation.removeAllUpdateListeners()
        }
    }

    /**
     * The duration is in seconds, as formatElapsedTime expects, so 125 shows as 02:05. The player
     * is prepared only after the bean is bound.
     */
    private fun bindBasicInfo() {
        vBinding.titleView.text = previewBean?.basicInfo?.title
        vBinding.infoView.text = previewBean?.basicInfo?.intro
        vBinding.contentImage.setImage(previewBean?.media?.images?.getOrNull(0)?.url)
        val dur = previewBean?.media?.duration
        if (dur != null) {
            vBinding.durationView.text = "时长：${DateUtils.formatElapsedTime(dur.toLong())}"
        }
        initPlayer()
    }

    /**
     * Shows the tutor only in the second equal to appearAt. The views stay visible until the play
     * layout is clicked.
     */
    private fun updateTutor(seconds: Int) {
        previewBean?.media?.tutor?.let {
            if (it.appearAt == seconds) {
                vBinding.tutorView.visibility = View.VISIBLE
                vBinding.tutorImage.visibility = View.VISIBLE
                vBinding.tutorView.text = it.content
                vBinding.tutorImage.setImage(it.imgUrl)
            }
        }
    }

    /**
     * Converts milliseconds to seconds by truncation, so 12,700 ms becomes 12 and an image or
     * tutor set for second 12 fires on that tick.
     */
    private fun updateProgress(l: Long) {
        val t = l / 1000
        LogUtil.debug("progress:$t")
        val seconds = t.toInt()
        animateImagesAt(seconds)
        updateTutor(seconds)
        vBinding.progressView.setCurProgress(seconds)
    }

    /**
     * Requests a bitmap load for each image URL ahead of use. The empty callback ignores the
     * result, and a null URL is passed as an empty string.
     */
    private fun cacheAllImages() {
        if (previewBean?.media?.images.isNullOrEmpty()) {
            return
        }
        for (image in previewBean?.media?.images!!) {
            val url = image.url ?: ""
            FrescoLoader.loadBitmap(url, { })
        }
    }

    /**
     * Shows the lit medal only when the shared selected content exists and is complete.
     */
    private fun updateMedalImage() {
        val item = VipStudyViewModel.getShare().curSelContent
        if (item != null && item.isStudyComplete) {
            vBinding.medalImage.setImageResource(R.mipmap.medal_light)
        } else {
            vBinding.medalImage.setImageResource(R.mipmap.medal_gray)
        }
    }

    private fun loadPreviewInfo() {
        if (intent.hasExtra("learning_list_id")) {
            learningListId = intent.getStringExtra("learning_list_id")
        }
        if (intent.hasExtra("content_id")) {
            contentId = intent.getStringExtra("content_id")
        }
        // The loading dialog is dismissed on every callback, but caching, binding and player setup
        // run only when data is non-null.
        PreStudyBiz.getPreviewInfo(this, learningListId, contentId) { data ->
            dismissLoadingDialog()
            this@MathPrepareActivity.previewBean = data
            if (previewBean != null) {
                cacheAllImages()
                bindBasicInfo()
                updateMedalImage()
            }
        }
    }

    /**
     * Does nothing, so choosing to continue leaves the activity open.
     */
    private fun onContinueClick(di: DialogInterface?, btnNo: Int) {
    }

    private fun onQuitConfirmed(di: DialogInterface?, btnYes: Int) {
        super.handleBack()
    }

    /**
     * Asks for confirmation only when the selected content exists and is unfinished. Otherwise,
     * including when it is null, the base back handling runs directly.
     */
    override fun handleBack() {
        val item = VipStudyViewModel.getShare().curSelContent
        if (item != null && !item.isStudyComplete) {
            CustomDialog2.showResDialog(
                this,
                R.string.quit_prepare,
                R.string.quit_prepare_tips,
                R.string.continue_prepare,
                R.string.quit,
                { di, which -> onContinueClick(di, which) },
                { di, which -> onQuitConfirmed(di, which) })
        } else {
            super.handleBack()
        }
    }

    /**
     * The placeholder maximum of 1000 stays until updateMaxProgress, startProgressLoop or
     * resetProgressMax replaces it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        statusBarTintEnabled = false
        setStatusBarTransparent()
        super.onCreate(savedInstanceState)
        setContentView(vBinding.root)
        aliVodPlayerHelper = AliVodPlayerHelper(this)
        vBinding.progressView.setMaxProgress(1000)
        loadPreviewInfo()
    }

    /**
     * The progress timer is stopped before the player is stopped and released.
     */
    override fun onDestroy() {
        super.onDestroy()
        aliVodPlayerHelper.stopProgressTimer()
        aliVodPlayerHelper.stop()
        aliVodPlayerHelper.release()
    }

    /**
     * Sizes the content frame to a 4:3 area from the screen width, so a width of 1080 px gives a
     * height of 810 px.
     */
    override fun onGlobalLayoutComplete(rootView: View) {
        super.onGlobalLayoutComplete(rootView)
        val screenWidth = ScreenSizeUtils.getScreenWidth(this)
        val lp = vBinding.contentFrame.layoutParams
        lp.height = (screenWidth * 0.75).toInt()
        vBinding.contentFrame.layoutParams = lp
    }

    /**
     * Listeners are set again on every onStart, and each call replaces the previous listener.
     */
    override fun onStart() {
        super.onStart()
        vBinding.playLayout.setOnClickListener{ onTutorDismissClick(it)}
        vBinding.controlLayout.setOnClickListener{ onPlayPauseClick(it) }
    }
}

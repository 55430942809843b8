/*
 * Shows a preview of the new-word tasks for the study content currently selected in
 * VipStudyViewModel's shared instance. There is an optional read card and an optional write card,
 * each with a word count, an estimated time and a completion state, plus a medal progress
 * indicator. onResume fetches the counts and passes them to bindCount. onGlobalLayoutComplete
 * styles the views, wires up the buttons and plays a Lottie animation. When every shown task is
 * studied and the content is not yet marked complete, bindCount syncs the study info. On success
 * it marks the content complete, lights the medal and shows the reward dialog. The buttons open a
 * web page whose URL is built from the same shared selection.
 */
package com.midero.homeschool.main.ui.activity

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import com.airbnb.lottie.LottieCompositionFactory
import app.binding.NewWordPreviewBinding
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.bindColor
import com.midero.homeschool.bindString
import com.midero.homeschool.main.bean.NewWordPreviewCount
import com.midero.homeschool.main.ui.fragment.RewardGotDialogFragment
import com.midero.homeschool.main.viewmodel.NewWordPreviewViewModel
import com.midero.homeschool.main.viewmodel.VipStudyViewModel
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.setStatusBarTransparent
import com.midero.toolkit.util.DateHelper
import com.midero.toolkit.util.ViewClickHelper
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.view.RectangleDrawable
import com.midero.toolkit.view.RectangleShadowDrawable

class NewWordPreviewActivity : BaseActivity() {
    val readWordLabel: String by bindString(R.string.can_read_word)
    val writeWordLabel: String by bindString(R.string.can_write_word)
    val highlightColor: Int by bindColor(R.color.vs_txt_yellow_block)
    val viewModel: NewWordPreviewViewModel by viewModels()
    val binding: NewWordPreviewBinding by lazy {
        NewWordPreviewBinding.inflate(
            layoutInflater
        )
    }

    companion object {
        fun start(activity: BaseActivity) {
            ActivityStack.startActivity(activity, NewWordPreviewActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both status-bar settings are applied before super.onCreate, so they are already in place
        // when the base class's onCreate runs.
        statusBarTintEnabled = false
        setStatusBarTransparent()
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun onResume() {
        super.onResume()
        // The counts are re-fetched on every resume. This refreshes the completion states each
        // time the activity comes back to the front, for example after the web page opened by
        // openPageForType closes.
        viewModel.loadNewWordPreview(this) {
            bindCount(it)
        }
    }

    override fun onGlobalLayoutComplete(rootView: View) {
        super.onGlobalLayoutComplete(rootView)
        binding.hintTxtView.also {
            // The 24dp value is converted to pixels for the current screen density before it is
            // passed to the drawable.
            RectangleDrawable.applyTo(it, intArrayOf(highlightColor), this.dpToPx(24F))
        }
        binding.canReadWordCardView.also {
            RectangleShadowDrawable.applyTo(
                it,
                radius = this.dpToPx(20F),
                shadowRadius = this.dpToPx(12F)
            )
        }
        binding.canWriteWordCardView.also {
            RectangleShadowDrawable.applyTo(
                it,
                radius = this.dpToPx(20F),
                shadowRadius = this.dpToPx(12F)
            )
        }
        binding.defineBtnBackView.setOnClickListener {
            handleBack()
        }
        // Read uses type 1 and write uses type 2. openPageForType puts this number in place of the
        // {type} placeholder in the URL.
        ViewClickHelper.throttleClick(binding.btnReadView) {
            openPageForType(1)
        }
        ViewClickHelper.throttleClick(binding.btnWriteView) {
            openPageForType(2)
        }
        // With a repeat count of 0, Lottie plays the animation once after the asset's composition
        // finishes loading.
        binding.animView.repeatCount = 0
        LottieCompositionFactory.fromAsset(this, "AeAnimation/AniOwlwave.json").addListener { composition ->
            binding.animView.setComposition(composition)
            binding.animView.playAnimation()
        }
    }

    private fun bindCount(count: NewWordPreviewCount) {
        val subject = VipStudyViewModel.getShare().studySubject
        val chapter = VipStudyViewModel.getShare().curSelChapter
        val content = VipStudyViewModel.getShare().curSelContent
        // totalCount counts the cards that are shown (0 to 2), and totalComplete counts how many
        // of those are studied. Example: readCount 5 and studied, writeCount 3 and not studied,
        // gives 2 shown and 1 complete, so the progress view shows 1 of 2.
        var totalCount = 0
        var totalComplete = 0
        if (count.readCount > 0) {
            totalCount++
            binding.canReadWordCardView.visibility = View.VISIBLE
            binding.readWordCountView.text = readWordLabel + ": ${count.readCount}个字"
            binding.readUseTimeView.text =
                "预计用时：${DateHelper.formatElapsed(count.readUseTime * 1000L)}"
            if (count.readStudied) {
                totalComplete++
                binding.readCompleteStatus.text = this.getString(R.string.completed)
                // Once the task is studied, the button text changes so the task can be started
                // again.
                binding.btnReadView.text = this.getString(R.string.start_pre_task_again)
            } else {
                binding.readCompleteStatus.text = getString(R.string.un_complete)
            }
            // The checked state follows the studied flag, so the status view's appearance matches
            // the text set above.
            binding.readCompleteStatus.isChecked = count.readStudied
        } else {
            binding.canReadWordCardView.visibility = View.GONE
        }
        if (count.writeCount > 0) {
            totalCount++
            binding.canWriteWordCardView.visibility = View.VISIBLE
            binding.writeWordCountView.text = writeWordLabel + ": ${count.writeCount}个字"
            binding.writeUseTimeView.text =
                "预计用时：${DateHelper.formatElapsed(count.writeUseTime * 1000L)}"
            if (count.writeStudied) {
                totalComplete++
                binding.writeCompleteStatus.text = this.getString(R.string.completed)
                binding.btnWriteView.text = this.getString(R.string.start_pre_task_again)
            } else {
                binding.writeCompleteStatus.text = getString(R.string.un_complete)
            }
            binding.writeCompleteStatus.isChecked = count.writeStudied
        } else {
            binding.canWriteWordCardView.visibility = View.GONE
        }
        // The totalCount != 0 check stops a response with no read or write words from counting as
        // fully complete.
        if (totalComplete == totalCount && totalCount != 0) {
            binding.progressMedalView.visibility = View.INVISIBLE
            // The sync runs only when content exists and is not yet complete. After a successful
            // sync sets the flag, later resumes skip it.
            if (content != null && !content.isStudyComplete) {
                VipStudyViewModel.syncVipStudyInfo(
                    this
                ) {
                    if (it.isSuccess) {
                        content.isStudyComplete = true
                        // The medal is set here as well, because the assignment after this branch
                        // uses whatever value the flag had when it ran.
                        binding.medalView.setImageResource(R.mipmap.medal_light)
                        RewardGotDialogFragment.show(this)
                    }
                }
            }
        } else {
            binding.progressMedalView.visibility = View.VISIBLE
            binding.progressMedalView.setMaxProgress(totalCount)
            binding.progressMedalView.setCurProgress(totalComplete)
        }
        binding.medalView.setImageResource(
            if (content?.isStudyComplete == true) {
                R.mipmap.medal_light
            } else {
                R.mipmap.medal_gray
            }
        )
    }

    private fun openPageForType(type: Int) {
        val subject = VipStudyViewModel.getShare().studySubject
        val chapter = VipStudyViewModel.getShare().curSelChapter
        val content = VipStudyViewModel.getShare().curSelContent
        // Missing subject, chapter or content ids are passed as empty strings. After the URL is
        // built, every {type} in it is replaced, so type 2 turns {type} into 2.
        var url = VipStudyViewModel.buildContentUrl(
            this,
            AppConfig.getStudyUrlTemplate(),
            subject?.learningServerId ?: "",
            chapter?.id ?: "",
            content?.id ?: "",
        ).replace("{type}", type.toString())
        // The page opens in WebViewActivity with its title bar hidden.
        WebViewActivity.start(this, WebViewContract.OpenNewWebPage().also {
            it.url = url
            it.titleBarVisible = false
        })
    }
}

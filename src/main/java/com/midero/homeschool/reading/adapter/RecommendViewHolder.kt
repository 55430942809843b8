/*
 * Holds one list row's views and fills them from a ReadRecommend in bind, which first clears the
 * row, then sets name, stars, like state, audio button size, duration label and click handlers.
 * Play taps are throttled and forwarded to playListener with the row's looping status animation.
 * Like taps are ignored once the item is liked, and otherwise reach clickLikeListener only after
 * the like animation has loaded. Both taps report a study action through VipStudyViewModel. Both
 * Lottie animations are loaded from assets on every bind and attached when ready.
 */
package com.midero.homeschool.reading.adapter

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.midero.homeschool.R
import com.midero.homeschool.base.ClickableViewHolder
import com.midero.homeschool.base.bindView
import com.midero.homeschool.main.viewmodel.VipStudyViewModel
import com.midero.homeschool.reading.model.ReadRatingResult
import com.midero.homeschool.reading.model.ReadRecommend
import com.midero.homeschool.reading.ui.activity.ReadLikeListActivity
import com.midero.homeschool.reading.viewmodel.ReadingViewModel
import com.midero.homeschool.view.AdmireImageView
import com.midero.toolkit.util.ViewClickHelper
import animation.AnimationListener

class RecommendViewHolder(
    itemView: View,
    val playListener: (lkv: LottieAnimationView, recommend: ReadRecommend, position: Int) -> Unit,
    val activity: ReadLikeListActivity = itemView.context as ReadLikeListActivity,
    val clickLikeListener: (position: Int, recommend: ReadRecommend) -> Unit
) : ClickableViewHolder<ReadRecommend>(itemView) {
    val imgHead: AdmireImageView by bindView(R.id.ivHead)
    val tvName: TextView by bindView(R.id.tvName)
    val rating: AppCompatRatingBar by bindView(R.id.rating)
    val btnPlayAudio: RelativeLayout by bindView(R.id.btnPlayAudio)
    val lkvStatus: LottieAnimationView by bindView(R.id.ivLike)
    val imgPlayStatusView: LottieAnimationView by bindView(R.id.imgPlayStatusView)
    val tvLikeCount: TextView by bindView(R.id.tvLikeCount)
    val tvAudioLength: TextView by bindView(R.id.tvAudioLength)
    /**
     * Click handlers read this field rather than the bound argument, and the adapter mutates the
     * same object when a like succeeds.
     */
    var recommend: ReadRecommend? = null
        private set
    fun bind(t: ReadRecommend) {
        reset()
        recommend = t
        imgHead.setImage(t.portrait)
        // Names longer than six characters are cut: "Alexandrina" (11) shows "Alexan..."; a null
        // name gives length 0 and an empty label.
        val nameLength = t.userName?.length ?: 0
        val name = if (nameLength > 6) t.userName?.substring(0, 6) + "..." else t.userName
        tvName.text = name
        // The score is divided by 10 as a float, so a score of 45 becomes 4.5f before conversion
        // to stars.
        val ratingResult = ReadRatingResult(t.score / 10f)
        rating.rating = ratingResult.star
        updateLikeState()
        ViewClickHelper.throttleClickWithInterval(btnPlayAudio, 200) {
            // adapterPosition is read at tap time, so it follows moves in the list and is -1 if
            // the row was removed.
            playListener.invoke(imgPlayStatusView, t, adapterPosition)
            VipStudyViewModel.reportStudyAction(activity, "播放朗读")
        }
        lkvStatus.setOnClickListener {
            // An already liked item ignores taps, so one row cannot send a second like or report.
            if (recommend?.isClick == true) {
                return@setOnClickListener
            }
            // The like animation only plays once its composition has been loaded
            if (lkvStatus.composition != null) {
                // Without an id the listener is skipped, but the animation still plays.
                recommend?.id?.let {
                    clickLikeListener.invoke(adapterPosition, recommend!!)
                }
                lkvStatus.playAnimation()
                // Clearing old listeners keeps a single end listener when this handler runs
                // repeatedly.
                lkvStatus.removeAllAnimatorListeners()
                lkvStatus.addAnimatorListener(object : AnimationListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        lkvStatus.clearAnimation()
                    }
                })
            }
            // Reported for every tap on an unliked item, even before the animation has loaded.
            VipStudyViewModel.reportStudyAction(activity, "点赞")
        }
        ReadingViewModel.applyWidthForDuration(
            btnPlayAudio,
            btnPlayAudio.layoutParams,
            t.usedTime
        )
        // usedTime drives both the play button's layout and this duration label.
        tvAudioLength.text = ReadingViewModel.formatReadTime(t.usedTime)
        // Loading is asynchronous; until it finishes the composition is null and like taps neither
        // animate nor notify.
        LottieCompositionFactory.fromAsset(activity, "AeAnimation/Like.json")
            .addListener { result ->
                lkvStatus.setComposition(result)
            }
        // The play status animation loops until stopped.
        imgPlayStatusView.repeatCount = ValueAnimator.INFINITE
        LottieCompositionFactory.fromAsset(activity, "AeAnimation/AudioPlay.json")
            .addListener { result ->
                imgPlayStatusView.setComposition(result)
            }
    }

    private fun updateLikeState() {
        val likeCount = recommend?.zan ?: 0
        // A count of 1000 shows "1000"; 1001 shows "1000+".
        tvLikeCount.text = if (likeCount > 1000) "1000+" else "${likeCount}"
        tvLikeCount.setTextColor(if (recommend?.isClick == true) Color.parseColor("#FF2D5A") else Color.BLACK);
        // Cancelling first stops any running animation from a recycled row, then the view jumps to
        // the last frame for a liked item or the first otherwise.
        lkvStatus.cancelAnimation()
        lkvStatus.progress = if (recommend?.isClick == true) 1f else 0f
    }

    /**
     * Clears the image and texts before new data is shown; the like icon is reset separately by
     * updateLikeState.
     */
    fun reset() {
        imgHead.clearImage()
        tvName.text = null
        rating.rating = 0f
        tvLikeCount.text = ""
        tvAudioLength.text = ""
    }

}

/*
 * Runs after a like request. On success it blocks on the activity lock until the loading view is
 * hidden, then posts to the activity handler to add one like and update the rank display. The UI
 * branch depends on the level and experience after the like, and reaching zero experience triggers
 * a slide, a rotation and a full reload of the social info through the view model.
 */
package com.midero.homeschool.reading.ui.activity

import android.animation.Animator
import android.view.View
import animation.AnimationListener
import com.midero.homeschool.reading.model.ReadRatingResult
import com.midero.homeschool.reading.model.ReadSocialInfo
import com.midero.homeschool.reading.viewmodel.ReadingViewModel
import com.midero.toolkit.util.dpToPx

class LikeResultCallback(
    private val activity: ReadResultActivity,
    private val ratingResult: ReadRatingResult
) : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        if (success) {
            synchronized(activity.lock) {
                // Waits only while the loading view is visible; LikeAnimationEndListener hides it
                // and calls notify on the same lock, so the wait ends when the animation finishes.
                if (View.GONE != activity.vBinding.loadingView.visibility) {
                    try {
                        (activity.lock as java.lang.Object).wait()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Posted instead of run here, so the view changes happen on the handler's thread.
                activity.handler.post {
                    applyLikeAndShowResult(activity, ratingResult)
                }
            }
        }
    }

    companion object {
        /**
         * 点赞，并显示结果，前提已经完全显示了parise动画，和加载框已经不显示了
         */
        private fun applyLikeAndShowResult(
            activity: ReadResultActivity,
            ratingResult: ReadRatingResult
        ) {
            activity.socialInfo!!.cumulativeLikeCount(1)
            // Checked before nextExp: level 2 with nextExp 1 drops to level 1 and only refreshes
            // the rank text, while level 3 with nextExp 1 becomes level 2 with nextExp 0 and takes
            // the next branch.
            if (1 == activity.socialInfo!!.level) {
                activity.callSetRankText(ratingResult)
            } else if (activity.socialInfo!!.nextExp == 0) {
                val firstHeadView = activity.vBinding.likeHead
                activity.callSlideView(
                    firstHeadView,
                    activity.vBinding.socialLayout.left - dpToPx(activity, 16f),
                    object : AnimationListener() {
                        override fun onAnimationEnd(animation: Animator) {
                            activity.vBinding.socialLayout.visibility = View.INVISIBLE
                            val headView = activity.vBinding.likeHead
                            activity.callRotateAnimation(headView, object : AnimationListener() {
                                override fun onAnimationEnd(animation: Animator) {
                                    val id = ReadingViewModel.getShare().readBean?.id
                                    // Without a current reading id the chain stops here, leaving
                                    // the social layout invisible and the head still translated.
                                    if (id.isNullOrEmpty()) {
                                        return
                                    }
                                    val read = activity.accessViewModel()
                                    read.loadHasReadDetail(activity, id) { detail ->
                                        detail?.let {
                                            // The reloaded detail replaces the locally incremented
                                            // info; a null detail leaves everything unchanged.
                                            activity.socialInfo = ReadSocialInfo().convert(it)
                                            activity.callSetRankText(ratingResult)
                                            activity.vBinding.socialLayout.visibility = View.VISIBLE
                                            activity.vBinding.likeHead.translationX = 0f
                                        }
                                    }
                                }
                            })
                        }
                    })
            } else {
                val firstHeadView = activity.vBinding.likeHead
                // Ordinary like: the head slides 50 dp, and the rank text updates once the slide
                // ends.
                activity.callSlideView(firstHeadView, dpToPx(activity, 50f),
                    object : AnimationListener() {
                        override fun onAnimationEnd(animation: Animator) {
                            activity.callSetRankText(ratingResult)
                        }
                    })
            }
        }
    }

}

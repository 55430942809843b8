/*
 * Plays a pre-study video on top of VideoPlayerActivity. start refuses a null or empty url with a
 * toast; otherwise it passes the url as the "key_url" extra. A back press closes the screen at
 * once if a sticky play-completed event exists or the current content is already complete.
 * Otherwise it asks the user to confirm with a quit dialog. In that dialog the positive button
 * continues playback and the negative button finishes the activity.
 */
package com.midero.homeschool.prestudy.ui

import android.content.DialogInterface
import android.os.Bundle
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.main.ui.view.CustomDialog2
import com.midero.homeschool.main.viewmodel.VipStudyViewModel
import com.midero.homeschool.mediaplayer.activity.VideoPlayerActivity
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.util.showToast
import com.midero.toolkit.util.dpToPx
import event.VideoPlayCompletedEvent

class VideoInterestingPlayActivity : VideoPlayerActivity() {
    companion object {
        fun start(activity: BaseActivity, url: String?) {
            if (url.isNullOrEmpty()) {
                activity.showToast("Url is empty!")
                return
            }
            val bundle = Bundle()
            bundle.putString("key_url", url)
            ActivityStack.startActivity(
                activity,
                VideoInterestingPlayActivity::class.java,
                bundle,
                -1
            )
        }
    }

    //未收到播放结束事件且学习未完成时，退出前弹窗确认
    override fun handleBack() {
        // The sticky event only has to exist; its url is not compared here, unlike the url check
        // in the pre-study screen.
        if (EventBusHelper.getStickyEvent(VideoPlayCompletedEvent::class.java) != null ||
            (VipStudyViewModel.getShare().curSelContent?.isStudyComplete ?: false)
        ) {
            finish()
        } else {
            // The continue listener is empty, so only the quit button finishes the activity.
            showQuitDialog(
                okListener = { _, _ ->
                },
                cancelListener = { _, _ ->
                    finish()
                }
            )
        }
    }

    fun showQuitDialog(
        okListener: DialogInterface.OnClickListener,
        cancelListener: DialogInterface.OnClickListener?, canEmulate: Boolean = true
    ) {
        val builder = CustomDialog2.Builder(this)
        builder.setWidth(dpToPx(this, 500F))
        builder.setTitleRes(R.string.quit_play)
        builder.setMessageRes(R.string.quit_pre_video_play_message)
        builder.setPositiveButtonRes(R.string.continue_play_video, okListener)
        builder.setNegativeButtonRes(R.string.quit, cancelListener)
        val dialog = builder.create()
        // canEmulate defaults to true, which gives the primary selector; false gives the caution
        // selector.
        val backDrawable = if (canEmulate) R.drawable.selector_btn_primary else R.drawable.selector_btn_caution
        // positiveButton is read after create() and asserted non-null, so this throws if the
        // builder has not set it.
        builder.positiveButton!!.setBackgroundResource(backDrawable)
        // Touching outside the dialog does not dismiss it, so the user has to choose a button.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
}

/*
 * Shows one pre-study item: it fetches preview data for the learning list and content ids passed
 * as extras, shows the cover and title, and opens the player when the content view is tapped
 * (throttled). The medal image follows the completion flag of the shared view model's current
 * content. On each resume it registers a callback for the sticky play-completed event. When that
 * event's url matches the url last sent to the player, handleComplete awards the medal. url is set
 * only on a tap, so any event seen before a tap is ignored.
 */
package com.midero.homeschool.prestudy.ui

import android.os.Bundle
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.main.ui.fragment.RewardGotDialogFragment
import com.midero.homeschool.main.viewmodel.VipStudyViewModel
import com.midero.homeschool.prestudy.bean.MathPreStudyBean
import com.midero.homeschool.prestudy.biz.PreStudyBiz
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.EventBusHelper
import com.midero.toolkit.util.ViewClickHelper
import app.binding.VideoInterestingBinding
import event.VideoPlayCompletedEvent

//预学Activity
class VideoInterestingActivity : BaseActivity() {
    /**
     * If the extra is missing, the value is an empty string. If start put a null id, the extra
     * exists but holds null, so the value is null.
     */
    val learningListId: String? by lazy {
        if (intent.hasExtra("learning_list_id")) {
            intent.getStringExtra("learning_list_id")
        } else {
            ""
        }
    }

    val contentId: String? by lazy {
        if (intent.hasExtra("content_id")) {
            intent.getStringExtra("content_id")
        } else {
            ""
        }
    }
    val vBinding: VideoInterestingBinding by lazy {
        VideoInterestingBinding.inflate(layoutInflater)
    }
    var preStudyBean: MathPreStudyBean? = null

    var url: String? = null

    companion object {
        fun start(activity: BaseActivity, learningListId: String?, contentId: String?) {
            val bundle = Bundle()
            bundle.putString("learning_list_id", learningListId)
            bundle.putString("content_id", contentId)
            ActivityStack.startActivity(activity, VideoInterestingActivity::class.java, bundle)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(vBinding.root)

        // url is read from the loaded bean at tap time. If the tap comes before loadData returns,
        // url is null and start shows a toast instead of opening the player.
        ViewClickHelper.throttleClick(vBinding.content){
            url = preStudyBean?.media?.url
            VideoInterestingPlayActivity.start(this,url)
        }

        loadData()
        updateMedal()
    }

    private fun loadData(){
        // The callback stores the bean and fills the cover and title. Null fields in the bean pass
        // null through to the views.
        PreStudyBiz.getPreviewInfo(this,learningListId,contentId) {
            dismissLoadingDialog()
            preStudyBean = it

            vBinding.content.setImage(preStudyBean?.media?.cover)
            vBinding.title.text = preStudyBean?.basicInfo?.title
        }
    }

    private fun updateMedal(){
        // A null current content or a null flag counts as not complete, so the medal shows gray.
        val res = if(VipStudyViewModel.getShare().curSelContent?.isStudyComplete ?:false){
            R.mipmap.medal_light
        }else{
            R.mipmap.medal_gray
        }
        vBinding.medal.setImageResource(res)
    }

    //未完成时发放奖牌，标记完成并刷新学习记录
    private fun handleComplete() {
        // This guard makes the reward happen once: once the flag is true, later matching events do
        // nothing.
        if(!(VipStudyViewModel.getShare().curSelContent?.isStudyComplete ?:false)) {
            RewardGotDialogFragment.show(this)
            vBinding.medal.setImageResource(R.mipmap.medal_light)
            VipStudyViewModel.getShare().curSelContent?.isStudyComplete = true

            // The result of the sync is ignored, and the local flag was already set to true before
            // it runs.
            VipStudyViewModel.syncVipStudyInfo(this){

            }
        }
    }

    override fun onResume() {
        super.onResume()
        EventBusHelper.subscribeStickyEvent(VideoPlayCompletedEvent::class.java) {
            // Both urls must be non-empty and equal. For example, a stored url "a.mp4" and an
            // event url "a.mp4" trigger completion, but an event for any other url is ignored.
            if ((!url.isNullOrEmpty()) && (!it.url.isNullOrEmpty()) && url.equals(it.url)){
                handleComplete()
            }
        }
    }

}

/*
 * Shows the read-along task list for one learning list and content item, with a medal that tracks
 * progress through those tasks. The start helper puts both ids into the launch bundle, and
 * loadData reads them back, shows a loading dialog and asks ReadingViewModel to fetch the data. A
 * successful response with non-null data refreshes the list and then the medal. Both read the same
 * getReadList2 result, so the medal progress matches the rows shown. loadData runs on create and
 * again on every restart, so coming back to this screen reloads progress.
 */
package com.midero.homeschool.reading.ui.activity

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.DefaultItemAnimator
import com.airbnb.lottie.LottieCompositionFactory
import app.binding.ReadListBinding
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.bindColor
import com.midero.homeschool.main.ui.fragment.RewardGotDialogFragment
import com.midero.homeschool.main.viewmodel.VipStudyViewModel
import com.midero.homeschool.reading.adapter.ReadListAdapter
import com.midero.homeschool.reading.viewmodel.ReadingViewModel
import com.midero.homeschool.thirdparty.amap.AmapHelper
import com.midero.homeschool.toApp
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.RecyclerViewHelper
import com.midero.homeschool.util.setStatusBarTransparent
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.view.RectangleDrawable

// 跟读列表页面
class ReadListActivity : BaseActivity() {
    companion object {
        /**
         * These bundle keys must match the ones loadData checks with hasExtra.
         */
        fun start(activity: BaseActivity, learningListId: String?, contentId: String?) {
            val modelBundle = Bundle().apply {
                putString("learning_list_id", learningListId)
                putString("content_id", contentId)
            }
            ActivityStack.startActivity(activity, ReadListActivity::class.java, modelBundle)
        }
    }

    /**
     * The null adapter field marks the first refresh, which builds the adapter and sets up the
     * RecyclerView once. Later refreshes only swap the items, keeping the layout manager and
     * animator.
     */
    private fun updateRecycler() {
        if (null == adapter) {
            adapter = ReadListAdapter(this).apply {
                replaceItems(viewModel.getReadList2())
            }
            binding.lvContent.apply {
                setHasFixedSize(true)
                isNestedScrollingEnabled = false
                layoutManager = RecyclerViewHelper.FullyLinearLayoutManager(this@ReadListActivity)
                itemAnimator = DefaultItemAnimator()
                // The qualified name is needed because inside apply a bare adapter would mean the
                // RecyclerView's own property.
                adapter = this@ReadListActivity.adapter
            }
        } else {
            adapter?.replaceItems(viewModel.getReadList2())
        }
    }

    val yellowColor by bindColor(R.color.vs_txt_yellow_block)
    private var adapter: ReadListAdapter? = null
    private val viewModel by viewModels<ReadingViewModel>()
    private var learningListId: String? = ""
    private var contentId: String? = ""

    val binding by lazy { ReadListBinding.inflate(layoutInflater) }
    /**
     * Example: with 5 tasks of which 3 are studied and the plan incomplete, the gray medal shows
     * progress 3 of 5. An empty list counts as done, since 0 studied equals size 0, so it lights
     * the medal and can trigger the reward.
     */
    private fun updateMedal() {
        val content = VipStudyViewModel.getShare().curSelContent
        // 学习计划已完成
        if (content?.isStudyComplete == true) {
            binding.progressMedal.visibility = View.INVISIBLE
            binding.ivMedal.setImageResource(R.mipmap.medal_light)
        }
        // 学习计划未完成,需要结合当前【跟读】任务列表中的任务个数和当前【跟读】任务完成个数确认当前【跟读】任务进度激活状况
        // 当前【跟读】任务已完成
        else if (studiedCount() == viewModel.getReadList2().size) {
            binding.progressMedal.visibility = View.INVISIBLE
            binding.ivMedal.setImageResource(R.mipmap.medal_light)

            // 奖励提醒
            if (!rewardShown) {
                rewardShown = true
                RewardGotDialogFragment.show(this)
                VipStudyViewModel.syncVipStudyInfo(this) {}
            }
        }
        // 当前【跟读】任务未完成
        else {
            binding.progressMedal.visibility = View.VISIBLE
            binding.ivMedal.setImageResource(R.mipmap.medal_gray)
            binding.progressMedal.setMaxProgress((viewModel.getReadList2().size))
            binding.progressMedal.setCurProgress(studiedCount())
        }
    }

    // 已完成的跟读任务个数
    private fun studiedCount(): Int {
        return viewModel.getReadList2().count { it.studied }
    }

    private var rewardShown = false

    private fun loadData() {
        // If a key is missing, the field keeps its empty-string default. If the key is present
        // with a null value, the field becomes null.
        if (intent.hasExtra("learning_list_id")) {
            learningListId = intent.getStringExtra("learning_list_id")
        }
        if (intent.hasExtra("content_id")) {
            contentId = intent.getStringExtra("content_id")
        }
        showLoadingDialog()
        viewModel.loadReadDataInfo(
            this,
            learningListId,
            contentId
        ) {
            // A failed response or null data leaves the list and medal as they were.
            if (it?.isSuccess == true && it.data != null) {
                // 刷新跟读列表
                updateRecycler()
                // 刷新跟读勋章进度
                updateMedal()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        statusBarTintEnabled = false
        setStatusBarTransparent()
        super.onCreate(savedInstanceState)
        // 界面布局
        setContentView(binding.root)
        //数据加载
        loadData()
    }

    override fun onGlobalLayoutComplete(rootView: View) {
        super.onGlobalLayoutComplete(rootView)
        // Runs after layout, giving the hint text a yellow rounded background with a 24dp radius.
        RectangleDrawable.applyTo(
            binding.hintTxtView,
            intArrayOf(yellowColor),
            dpToPx(this, 24f)
        )
        binding.animView.apply {
            // With repeatCount 0, the owl animation plays once after its composition loads
            // asynchronously from assets.
            repeatCount = 0
        }
        LottieCompositionFactory.fromAsset(this, "AeAnimation/AniOwlwave.json")
            .addListener {
                binding.animView.setComposition(it)
                binding.animView.playAnimation()
            }

        // 高德地图定位,获取当前城市
        AmapHelper.getInstance(application)
            .startLocation(this) { location ->
                if (null != location) {
                    // A null location leaves the previously stored city and district unchanged.
                    toApp().gpsInfo.city = location.city
                    toApp().gpsInfo.district = location.district
                }
            }
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads so that tasks finished on other screens show up in the list and the medal.
        loadData()
    }
}

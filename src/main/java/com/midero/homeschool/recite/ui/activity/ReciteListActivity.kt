/*
 * Shows the recitation texts for one learning list and content id, and a medal that lights up once
 * every text is studied. The ids arrive as intent extras. getReciteInfo reads them in onCreate and
 * again in onNewIntent, then asks ReciteViewModel to load the data. On a successful response it
 * builds or refreshes the list and then updates the medal. Tapping an item writes its position and
 * bean into ReciteViewModel.SHARE before the result, full-recite or part-select screen starts. The
 * isMedalShown flag keeps the reward dialog from opening twice in one instance.
 */
package com.midero.homeschool.recite.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.DefaultItemAnimator
import app.binding.ActivityReciteListBinding
import com.airbnb.lottie.LottieCompositionFactory
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.bindColor
import com.midero.homeschool.main.ui.fragment.RewardGotDialogFragment
import com.midero.homeschool.main.viewmodel.VipStudyViewModel
import com.midero.homeschool.recite.model.ReciteBean
import com.midero.homeschool.recite.model.ReciteResultBean
import com.midero.homeschool.recite.viewmodel.ReciteViewModel
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.RecyclerViewHelper
import com.midero.homeschool.util.setStatusBarTransparent
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.view.RectangleDrawable
import app.recite.list.ReciteAdapter

class ReciteListActivity : BaseActivity() {

    companion object {
        /**
         * The extra keys here must match the ones getReciteInfo checks; a null id is still stored,
         * so hasExtra is true and the field becomes null.
         */
        fun start(activity: BaseActivity, learningListId: String?, contentId: String?) {
            val bundle = Bundle()
            bundle.putString("learning_list_id", learningListId)
            bundle.putString("content_id", contentId)

            ActivityStack.startActivity(
                activity, ReciteListActivity::class.java, bundle
            )
        }
    }


    /**
     * Stays null until the first successful load, and setupRecyclerView uses that null to choose
     * between building the list and only swapping its items.
     */
    private var adapter: ReciteAdapter? = null
    private var isMedalShown = false
    val mHighLightColor by bindColor(R.color.vs_txt_yellow_block)


    val vBinding by lazy { ActivityReciteListBinding.inflate(layoutInflater) }
    private val mViewModel by viewModels<ReciteViewModel>()
    /**
     * Only overwritten when the intent carries the key, so a new intent without it keeps the id
     * from an earlier one.
     */
    private var mLearningListId: String? = ""
    private var mContentId: String? = ""
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Without setIntent, getReciteInfo would read the extras of the intent that first created
        // the activity.
        setIntent(intent)
        getReciteInfo()
    }

    private fun setupRecyclerView() {
        // The RecyclerView is configured and the listener attached only on the first load; later
        // loads just replace the items.
        if (adapter == null) {
            adapter = ReciteAdapter(this@ReciteListActivity).apply {
                replaceItems(mViewModel.reciteBeans)
                setOptListener(object : ReciteAdapter.OnReciteListener {
                    override fun onResultClick(itemBean: ReciteBean?, position: Int) {
                        // The tapped position and item are kept in ReciteViewModel.SHARE before
                        // the next screen starts.
                        ReciteViewModel.SHARE.position = position
                        ReciteViewModel.SHARE.reciteBean = itemBean
                        // Each result field is copied from the item's evaluate data; usedTime
                        // falls back to 0 when the item or evaluate is null, and the other fields
                        // stay null.
                        val resultBean = ReciteResultBean().apply {
                            result = itemBean?.evaluate?.result
                            resultUrl = itemBean?.evaluate?.resultUrl
                            usedTime = itemBean?.evaluate?.usedTime ?: 0L
                            historyId = itemBean?.evaluate?.historyId
                            recordId = itemBean?.evaluate?.recordId
                        }
                        ReciteResultActivity.start(this@ReciteListActivity, resultBean)
                    }

                    override fun onStartClick(itemBean: ReciteBean?, position: Int) {
                        ReciteViewModel.SHARE.position = position
                        ReciteViewModel.SHARE.reciteBean = itemBean
                        // paragraphs chosen for an earlier text are not this one's
                        ReciteViewModel.SHARE.partList.clear()
                        // Only "full" and "part" open a screen; any other value or a null item
                        // just leaves SHARE updated and partList cleared.
                        if (itemBean?.recite == "full") {
                            ReciteMainActivity.start(
                                this@ReciteListActivity
                            )
                        } else if (itemBean?.recite == "part") {
                            PartSelectActivity.start(this@ReciteListActivity)
                        }
                    }
                })
            }

            vBinding.lvCatalog.setHasFixedSize(true)
            vBinding.lvCatalog.setNestedScrollingEnabled(false)
            vBinding.lvCatalog.setLayoutManager(RecyclerViewHelper.FullyLinearLayoutManager(this))
            vBinding.lvCatalog.setItemAnimator(DefaultItemAnimator())
            vBinding.lvCatalog.setAdapter(adapter)
        } else {
            adapter?.replaceItems(mViewModel.reciteBeans)
        }

    }


    private fun checkMedalStatus() {
        val studyContent = VipStudyViewModel.getShare().curSelContent
        // Content already marked complete shows the lit medal without progress or dialog.
        // Otherwise an empty list counts as done, because 0 studied equals size 0.
        if (studyContent?.isStudyComplete != true) {
            if (countStudied() == mViewModel.reciteBeans.size) {
                vBinding.progressMedal.visibility = View.INVISIBLE
                vBinding.ivMedal.setImageResource(R.mipmap.medal_light)
                // Show the reward dialog only once per activity instance
                if (!isMedalShown) {
                    isMedalShown = true
                    RewardGotDialogFragment.show(this)
                    VipStudyViewModel.syncVipStudyInfo(this) {

                    }
                }
            } else {
                // For example, with 3 of 5 texts studied the bar gets max 5 and current 3, and the
                // gray medal stays.
                vBinding.progressMedal.visibility = View.VISIBLE
                vBinding.ivMedal.setImageResource(R.mipmap.medal_gray)
                vBinding.progressMedal.setMaxProgress(mViewModel.reciteBeans.size)
                vBinding.progressMedal.setCurProgress(countStudied())
            }
        } else {
            vBinding.progressMedal.visibility = View.INVISIBLE
            vBinding.ivMedal.setImageResource(R.mipmap.medal_light)
        }


    }

    /**
     * Counts the beans whose studied flag is true; it rescans the whole list on each call.
     */
    private fun countStudied(): Int {
        var count = 0
        for (item in mViewModel.reciteBeans) {
            if (item.studied) {
                count++
            }
        }
        return count
    }

    private fun getReciteInfo() {
        if (intent.hasExtra("learning_list_id")) {
            mLearningListId = intent.getStringExtra("learning_list_id")
        }
        if (intent.hasExtra("content_id")) {
            mContentId = intent.getStringExtra("content_id")
        }
        mViewModel.loadReciteDataInfo(this, mLearningListId, mContentId) {
            // A null, failed or data-less response leaves the list and the medal as they were.
            if (it != null && it.isSuccess && it.data != null) {
                setupRecyclerView()
                checkMedalStatus()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        statusBarTintEnabled = false
        setStatusBarTransparent()
        super.onCreate(savedInstanceState)
        setContentView(vBinding.root)
        getReciteInfo()
    }

    /**
     * Runs after layout, where the hint view gets a RectangleDrawable built from the highlight
     * colour and a 24dp value.
     */
    override fun onGlobalLayoutComplete(rootView: View) {
        super.onGlobalLayoutComplete(rootView)
        RectangleDrawable.applyTo(
            vBinding.hintTxtView,
            intArrayOf(mHighLightColor),
            dpToPx(24f)
        )
        // A repeat count of 0 makes the owl animation play once.
        vBinding.animView.repeatCount = 0
        // The composition loads asynchronously from assets, and playback starts only in the
        // listener once it is ready.
        LottieCompositionFactory.fromAsset(
            this,
            "AeAnimation/AniOwlwave.json"
        ).addListener {
            vBinding.animView.setComposition(it)
            vBinding.animView.playAnimation()
        }
    }
}

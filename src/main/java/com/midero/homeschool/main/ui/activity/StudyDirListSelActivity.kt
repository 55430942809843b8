/*
 * Shows the chapter directory of the current VIP study subject as a sliding list and lets the user
 * pick a chapter. Data is read from the shared VipStudyViewModel only in onGlobalLayoutComplete,
 * so the list already has a height when populateList scrolls the current chapter towards the
 * middle. A pick arrives as a ChapterHolder EventBus event on the main thread; it closes the
 * screen and writes the chapter back into the shared view model. Dragging the panel to the end of
 * its range or tapping contentLayout also closes the screen.
 */
package com.midero.homeschool.main.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import android.view.View
import app.binding.StudyDirListSelBinding
import chapter.ChapterFlagHolder
import chapter.ChapterHolder
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.BaseBoardActivity
import com.midero.homeschool.main.adapter.StudyDirListAdapter
import com.midero.homeschool.main.bean.StudyDirAdapterBean
import com.midero.homeschool.main.bean.VipStudySubjectData
import com.midero.homeschool.main.viewmodel.VipStudyViewModel
import com.midero.homeschool.view.SlidingView
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.view.BoardShadowDrawable
import com.midero.toolkit.view.RectangleDrawable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StudyDirListSelActivity : BaseBoardActivity() {
    companion object {
        fun start(activity: BaseActivity) {
            val intent = Intent(activity, StudyDirListSelActivity::class.java)
            activity.startActivity(intent)
        }
    }

    private val vBinding: StudyDirListSelBinding by lazy {
        StudyDirListSelBinding.inflate(layoutInflater)
    }

    private val adapter: StudyDirListAdapter = StudyDirListAdapter()

    /**
     * Flattens every level of chapterMap, in index order, into one adapter list and records the
     * position the currently selected chapter ends up at.
     */
    private fun populateList(datas: VipStudySubjectData) {
        val levelSize = datas.chapterMap.size()
        val curSelChapter = VipStudyViewModel.getShare().curSelChapter
        // Stays 0 when no chapter matches, so the list then scrolls to its first item.
        var selIndex = 0
        adapter.getItems().clear()
        if (levelSize > 0) {
            for (i in 0 until levelSize) {
                datas.chapterMap.valueAt(i).forEach {
                    // Identity comparison: only the very object held as curSelChapter counts as
                    // checked, not an equal copy.
                    val ischked = curSelChapter === it
                    // 65536: level-1 chapter item, 131072: level-2 chapter item
                    val bean = if (it.isLevel1) {
                        StudyDirAdapterBean(65536, it, ischked)
                    } else {
                        StudyDirAdapterBean(131072, it, ischked)
                    }
                    if (ischked) {
                        // itemCount is read before the add, so it gives the position this bean is
                        // about to take; e.g. with two beans already added, the selected chapter
                        // gets index 2.
                        selIndex = adapter.itemCount
                    }
                    adapter.getItems().add(bean)
                }
            }
        }
        adapter.notifyDataSetChanged()
        // scroll the selected chapter towards the middle of the list once laid out
        handler.postDelayed({
            // The offset is half the list height, so the selected row's top lands at the middle;
            // e.g. a 1200 px list places it 600 px down. The 300 ms delay lets the data change be
            // laid out before scrolling.
            val top = vBinding.dirListContentView.height / 2
            (vBinding.dirListContentView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(selIndex, top)
        }, 300)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(vBinding.root)

        BoardShadowDrawable.applyTo(vBinding.dirListHeaderView)

        RectangleDrawable.applyTo(
            vBinding.dirListHeaderFlagView,
            intArrayOf(Color.parseColor("#777B8B")),
            radius = dpToPx(this, 180f)
        )

        vBinding.dirListContentView.adapter = adapter


        vBinding.dirListView.setScrollListener(object : SlidingView.ScrollListener {
            override fun onScrolled(dy: Int) {

            }

            override fun onPositionChanged(position: Int) {
                // A difference of 0 means the panel has been dragged the full dragRange, which is
                // treated as a dismiss.
                if (vBinding.dirListView.dragRange - position == 0) {
                    handleBack()
                }
            }

            override fun onExpanded() {
            }

            override fun onCollapsed() {
            }
        })
        // Tapping contentLayout finishes the screen without changing the selection.
        vBinding.contentLayout.setOnClickListener { onBackClicked(it) }
    }

    private fun onBackClicked(v: View) {
        finish()
    }

    /**
     * When the shared view model has no studySubject yet, nothing is populated and the list stays
     * empty.
     */
    override fun onGlobalLayoutComplete(root: View) {
        super.onGlobalLayoutComplete(root)
        val vm = VipStudyViewModel.getShare()
        val ss = vm.studySubject
        if (ss != null) {
            populateList(ss)
        }
    }

    /**
     * finish() only schedules teardown, so the view-model update below still runs; picking a
     * chapter equal to the current one (Kotlin != uses equals) leaves the view model untouched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelStudyDir(evt: ChapterHolder) {
        finish()
        val vm = VipStudyViewModel.getShare()
        if (vm.curSelChapter != evt.chapter) {
            vm.setCurSelChapter(evt.chapter, ChapterFlagHolder(evt.chapter, true))
        }
    }
}

/*
 * Shows recommended readings for the current reading item, with one AudioPlayController shared by
 * the list adapter and registered as a lifecycle observer so playback is released when the
 * activity is destroyed. onCreate styles the header and wires a sliding panel that stops audio and
 * closes the screen once it is dragged fully out. It also binds the buttons and then loads data,
 * which fills the list and scrolls it to the top. Retry resets playback before reloading, and the
 * read button reports the action, opens the reading screen and finishes this one.
 */
package com.midero.homeschool.reading.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import app.binding.ReadLikeListBinding
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.BaseBoardActivity
import com.midero.homeschool.R
import com.midero.homeschool.bindActivityView
import com.midero.homeschool.main.viewmodel.VipStudyViewModel
import com.midero.homeschool.reading.adapter.RecommendAdapter
import com.midero.homeschool.reading.ui.AudioPlayController
import com.midero.homeschool.reading.viewmodel.ReadingViewModel
import com.midero.homeschool.view.AdmireListView
import com.midero.homeschool.view.SlidingView
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.view.RectangleDrawable

class ReadLikeListActivity : BaseBoardActivity() {
    private val viewModel: ReadingViewModel by viewModels()
    val vBinding by lazy { ReadLikeListBinding.inflate(layoutInflater) }
    val listView by bindActivityView<AdmireListView>(R.id.listView)
    val audioController = AudioPlayController(this)
    val adapter = RecommendAdapter(audioController)

    private fun loadData() {
        // If the shared readBean is absent, an empty id is passed. A null or empty result leaves
        // every view unchanged.
        viewModel.loadReadRecommendList(this, ReadingViewModel.getShare().readBean?.id ?: "") { data ->
            if (!data.isNullOrEmpty()) {
                vBinding.change.visibility = View.VISIBLE
                vBinding.emptyHint.visibility = View.GONE
                adapter.replaceItems(data)
                // Scrolling is posted 100 ms after the adapter receives the new items instead of
                // running at once.
                handler.postDelayed({
                    this.listView.scrollToPosition(0)
                }, 100)
            }
        }
    }

    private fun onStartReadClick(@Suppress("UNUSED_PARAMETER")view: View) {
        VipStudyViewModel.reportStudyAction(this, "我来读")
        ReadMainActivity.start(this)
        finish()
    }

    private fun onRetryClick(@Suppress("UNUSED_PARAMETER")view: View) {
        audioController.reset()
        loadData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(vBinding.root)
        lifecycle.addObserver(audioController)

        RectangleDrawable.applyTo(vBinding.dirListHeaderFlag, intArrayOf(Color.parseColor("#777B8B")), dpToPx(180f))
        vBinding.dirList.setScrollListener(object : SlidingView.ScrollListener {
            override fun onExpanded() {
            }

            override fun onPositionChanged(position: Int) {
                // Dragged fully out of view: stop playback and close
                if (vBinding.dirList.dragRange - position == 0) {
                    audioController.onDestroy()
                    handleBack()
                }
            }

            override fun onScrolled(dy: Int) {
            }

            override fun onCollapsed() {
            }
        })
        vBinding.read.setOnClickListener { this.onStartReadClick(it) }
        listView.adapter = adapter
        vBinding.change.setOnClickListener { this.onRetryClick(it) }
        loadData()
    }

    companion object {
        fun start(activity: BaseActivity) {
            activity.startActivity(Intent(activity, ReadLikeListActivity::class.java))
        }
    }
}

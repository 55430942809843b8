/*
 * Binds a list of ReadRecommend items to RecommendViewHolder rows and wires each row's play and
 * like callbacks. A play tap toggles the shared AudioPlayController: it resets playback if
 * anything is playing, otherwise it plays the item's audio into that row's Lottie view. A like tap
 * calls ReadingViewModel.setReadLike and, on a true status, marks the item liked, raises its count
 * and redraws its row. The parent context must be a ReadLikeListActivity.
 */
package com.midero.homeschool.reading.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.midero.homeschool.R
import com.midero.homeschool.base.DefaultListAdapter
import com.midero.homeschool.reading.model.ReadRecommend
import com.midero.homeschool.reading.ui.AudioPlayController
import com.midero.homeschool.reading.ui.activity.ReadLikeListActivity
import com.midero.homeschool.reading.viewmodel.ReadingViewModel

class RecommendAdapter(val playController: AudioPlayController) :
    DefaultListAdapter<ReadRecommend>() {

    /**
     * Only RecommendViewHolder instances are bound; any other holder is left untouched.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is RecommendViewHolder -> {
                holder.bind(getItems()[position])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_read_like, parent, false)
        // The cast throws if this list is hosted by any other context.
        val activity = parent.context as ReadLikeListActivity
        return RecommendViewHolder(
            view,
            { lottie, recommend, i ->
                if (playController.isPlaying) {
                    playController.reset()
                } else {
                    val audio = recommend.audioUrl
                    // A null or empty URL makes the tap do nothing.
                    if (!audio.isNullOrEmpty()) {
                        playController.play(audio, lottie)
                    }
                }
            },
            clickLikeListener = { position, recommend ->
                ReadingViewModel.setReadLike(
                    activity,
                    recommend.id!!
                ) { status ->
                    if (status) {
                        recommend.isClick = true
                        recommend.zan++
                        val current = getItems().indexOfFirst { it === recommend }
                        if (current >= 0) notifyItemChanged(current)
                    }
                }
            })
    }
}

/*
 * Backs a RecyclerView play list that mixes section titles and audio rows. Each item's first value
 * is a PlayTitleBean or an AudioInfo, and its second flag marks the selected row. View type 1
 * creates a title row and any other type creates an audio row. During binding the adapter keeps
 * selectedPosition in step with the flags, and audio rows compare it with their own position to
 * pick the plain or highlighted look. Row clicks and status-icon clicks pass the row's audio to
 * the OptListener.
 */
package com.midero.homeschool.mediaplayer.adapter

import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import databinding.PlayItemBinding
import app.binding.PlayItemTitleBinding
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.base.ClickableViewHolder
import com.midero.homeschool.base.DefaultListAdapter
import com.midero.homeschool.mediaplayer.bean.PlayTitleBean
import com.midero.mediaplayer.model.AudioInfo
import com.midero.toolkit.util.setThrottledClickListener
import com.midero.toolkit.view.BaseRecyclerView

class PlayListAdapter(mActivity: BaseActivity) :
    DefaultListAdapter<BaseRecyclerView.ValueHolder<Any, Boolean>>() {
    /**
     * Adapter position of the flagged row, or -1 when no row is flagged.
     */
    var selectedPosition = -1
    /**
     * Only the value 3 runs the equalizer animation; any other value stops it.
     */
    var playStatus = -1

    private var listener: OptListener? = null

    fun setOptListener(optListener: OptListener) {
        listener = optListener
    }

    override fun getItemCount(): Int {
        return getItems().size
    }

    override fun getItemViewType(position: Int): Int {
        return getItems()[position].position
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItems()[position]
        // The flag must be non-null. Recording the selection before binding lets
        // PlayItemViewHolder.bind read the current value. For example, binding position 4 with a
        // true flag sets selectedPosition to 4, and rebinding position 4 with false resets it to
        // -1; false flags at other positions leave it unchanged.
        if (item.second!!) {
            selectedPosition = position
        } else if (selectedPosition == position) {
            selectedPosition = -1
        }
        when (holder) {
            is TitleViewHolder -> {
                holder.bind(item.first as PlayTitleBean)
            }
            else -> {
                (holder as PlayItemViewHolder).bind(item.first as AudioInfo)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The constant 1 is matched against viewType, so only view type 1 gets a title row.
        return when (1) {
            viewType -> {
                TitleViewHolder(PlayItemTitleBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            }
            else -> {
                PlayItemViewHolder(PlayItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            }
        }
    }

    fun setAllAudios(allAudios: ArrayList<AudioInfo>) {
    }

    //标题
    class TitleViewHolder(private val binding: PlayItemTitleBinding) : ClickableViewHolder<PlayTitleBean>(binding.root) {
        /**
         * Views are recycled, so text and visibility are restored here; without this, a title
         * hidden for an earlier item would stay GONE.
         */
        fun reset() {
            binding.tvTitle1.text = ""
            binding.tvTitle2.text = ""
            binding.tvTitle1.visibility = View.VISIBLE
            binding.tvTitle2.visibility = View.VISIBLE
        }

        fun bind(p: PlayTitleBean) {
            reset()
            if (TextUtils.isEmpty(p.title1)) {
                binding.tvTitle1.visibility = View.GONE
            } else {
                binding.tvTitle1.text = p.title1
            }
            if (TextUtils.isEmpty(p.title2)) {
                binding.tvTitle2.visibility = View.GONE
            } else {
                binding.tvTitle2.text = p.title2
            }
        }
    }

    //具体item
    inner class PlayItemViewHolder(private val binding: PlayItemBinding) :
        ClickableViewHolder<AudioInfo>(binding.root) {
        /**
         * Set in bind and cleared in startReset. The click handlers pass whatever it holds, which
         * may be null.
         */
        private var audio: AudioInfo? = null

        override fun onItemClick(view: View) {
            super.onItemClick(view)
            listener?.onItemClick(audio)
        }

        init {
            binding.ivStatus.setThrottledClickListener {
                listener?.onStatusClick(audio)
            }
        }

        fun bind(p: AudioInfo) {
            startReset()
            audio = p
            binding.tvTitle.setText(p.title)
            binding.tvDuration.setText(DateUtils.formatElapsedTime(audio?.duration ?: 0L))
            // An unselected row shows the VIP icon for locked audio, otherwise the gray play icon.
            // The selected row gets orange text, a light background, and either the VIP icon or
            // the equalizer.
            if (selectedPosition != bindingAdapterPosition) {
                binding.ivEqualizer.setBackgroundResource(if (p.isLock) R.mipmap.ic_vip_1 else R.mipmap.ic_media_play_gray)
            } else {
                binding.tvTitle.setTextColor(Color.parseColor("#FF8E00"))
                binding.llItem.setBackgroundColor(Color.parseColor("#F8F8F8"))
                if (p.isLock) {
                    binding.ivEqualizer.setBackgroundResource(R.mipmap.ic_vip_1)
                } else {
                    startEqualizerAnimation()
                }
            }
        }

        /**
         * Returns a recycled row to the unselected look before new data is applied.
         */
        fun startReset() {
            audio = null
            binding.tvDuration.text = ""
            binding.tvTitle.text = ""
            binding.tvTitle.setTextColor(Color.BLACK)
            binding.ivEqualizer.clearAnimation()
            binding.ivEqualizer.setBackgroundResource(R.mipmap.list_item_audio_disable)
            binding.llItem.setBackgroundColor(Color.parseColor("#ffffff"))
        }

        fun startEqualizerAnimation() {
            binding.ivEqualizer.setBackgroundResource(R.drawable.ic_equalizer)
            // The background set just above is cast to AnimationDrawable, so ic_equalizer must
            // resolve to one.
            val equalizerAnimation = binding.ivEqualizer.background as AnimationDrawable
            if (playStatus == 3) {
                equalizerAnimation.start()
            } else {
                equalizerAnimation.stop()
            }
        }
    }

    interface OptListener {
        fun onItemClick(audio: AudioInfo?)
        fun onStatusClick(audio: AudioInfo?)
    }

    companion object
}

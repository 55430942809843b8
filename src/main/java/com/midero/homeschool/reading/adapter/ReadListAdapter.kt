/*
 * Shows a list of reading items, each card offering listen, read, recommended-readers and
 * my-rating actions. The adapter creates a ReadViewHolder for every row and binds it by position.
 * Each holder styles its panels once when constructed and wires click handlers. These handlers
 * copy the holder's position and current bean into the shared ReadingViewModel state before
 * starting the matching activity. bind resets the previous item, picks the recommendation panel or
 * the rating panel by score, and starts pulse animations that reset later cancels.
 */
package com.midero.homeschool.reading.adapter

import android.animation.Animator
import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import animation.ScaleAnimator
import app.binding.ReadListItemBinding
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.base.ClickableViewHolder
import com.midero.homeschool.base.DefaultListAdapter
import com.midero.homeschool.main.viewmodel.VipStudyViewModel
import com.midero.homeschool.reading.model.ReadBean
import com.midero.homeschool.reading.model.ReadRatingResult
import com.midero.homeschool.reading.model.ReadSocialInfo
import com.midero.homeschool.reading.ui.activity.ReadLikeListActivity
import com.midero.homeschool.reading.ui.activity.ReadMainActivity
import com.midero.homeschool.reading.ui.activity.ReadResultActivity
import com.midero.homeschool.reading.ui.activity.SampleReadActivity
import com.midero.homeschool.reading.viewmodel.ReadingViewModel
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.view.AdmireImageView
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.util.setThrottledClickListener
import com.midero.toolkit.view.RectangleShadowDrawable

class ReadListAdapter(private val mActivity: BaseActivity) : DefaultListAdapter<ReadBean>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Other holder types are skipped, but onCreateViewHolder only creates ReadViewHolder, so
        // every row reaches bind.
        when (holder) {
            is ReadViewHolder -> {
                holder.bind(getItems()[position])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ReadViewHolder.create(mActivity, parent)
    }

    class ReadViewHolder(
        private val activity: BaseActivity, private val vBinding: ReadListItemBinding,
    ) : ClickableViewHolder<ReadBean>(vBinding.root) {
        companion object {
            public fun create(activity: BaseActivity, parent: ViewGroup): ReadViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                // The item is inflated without a parent, so the root's layout params from the XML
                // are not applied.
                val itemBinding = ReadListItemBinding.inflate(inflater)
                return ReadViewHolder(activity, itemBinding)
            }

        }

        /**
         * Holds the item currently shown, and is null after reset. The click handlers publish
         * whatever value it holds at click time.
         */
        var readBean: ReadBean? = null
            private set
        /**
         * Pulse animations started by bind are kept here so reset() can cancel them. Otherwise
         * a recycled holder would keep pulsing views for an item it no longer shows.
         */
        private val animators: MutableList<Animator> = arrayListOf()

        init {
            // This runs once for each holder, so the shadow backgrounds persist through recycling
            // and bind does not reapply them.
            vBinding.contentRoot.apply {
                RectangleShadowDrawable.applyTo(this, radius = activity.dpToPx(20f), shadowRadius = activity.dpToPx(15f))
            }
            vBinding.readLayout.apply {
                RectangleShadowDrawable.applyTo(this, bgColor = intArrayOf(Color.parseColor("#fffef9")), radius = activity.dpToPx(40f))
            }

            vBinding.listenLayout.apply {
                RectangleShadowDrawable.applyTo(this, bgColor = intArrayOf(Color.parseColor("#fffef9")), radius = activity.dpToPx(40f))
            }

            // Each click stores the clicked position (from bindingAdapterPosition) and the bean in the shared
            // ReadingViewModel.readShare before starting the next screen, and the click is
            // reported with its own label.
            vBinding.listenLayout.setThrottledClickListener {
                ReadingViewModel.getShare().position = bindingAdapterPosition
                ReadingViewModel.getShare().readBean = readBean

                SampleReadActivity.start(activity)
                VipStudyViewModel.reportStudyAction(activity, "听范读")
            }
            vBinding.readLayout.setThrottledClickListener {
                ReadingViewModel.getShare().position = bindingAdapterPosition
                ReadingViewModel.getShare().readBean = readBean

                ReadMainActivity.start(activity)
                VipStudyViewModel.reportStudyAction(activity, "我来读")
            }

            vBinding.othersLayout.setThrottledClickListener {
                ReadingViewModel.getShare().position = bindingAdapterPosition
                ReadingViewModel.getShare().readBean = readBean

                ReadLikeListActivity.start(activity)
                VipStudyViewModel.reportStudyAction(activity, "推荐")
            }

            vBinding.ratingLayout.setThrottledClickListener {
                ReadingViewModel.getShare().position = bindingAdapterPosition
                ReadingViewModel.getShare().readBean = readBean

                ReadResultActivity.start(activity)
                VipStudyViewModel.reportStudyAction(activity, "我的朗读")
            }
        }

        /**
         * A positive total is formatted into read_recommend_hint, for example 5 readers. Zero or a
         * negative value selects read_recommend_hint2 instead.
         */
        private fun updateRecommendHint(total: Int) {
            vBinding.recommendText.text = if (total > 0) {
                activity.getString(R.string.read_recommend_hint, total)
            } else {
                activity.getString(R.string.read_recommend_hint2)
            }
        }

        @SuppressLint("ResourceType")
        fun bind(p: ReadBean) {
            // Calling reset first removes the avatars and cancels the pulses left by the previous
            // item. Without it, avatar views and animations would pile up each time the holder is
            // reused.
            reset()

            readBean = p
            vBinding.rankingText.text = p.title
            vBinding.titleText.text = p.content

            vBinding.head.setImage(UserBiz.INSTANCE.getCurrentUserInfo()?.portrait)

            vBinding.readLayout.isVisible = p.isReading
            // The bottom bar copies readLayout's visibility, so the two appear together only when
            // p.isReading is true.
            vBinding.bottomInfoBar.visibility = vBinding.readLayout.visibility

            // A zero score shows the others panel with reader avatars and hides the rating panel.
            // Any other score does the reverse.
            if (readBean!!.score == 0) {
                vBinding.othersLayout.isVisible = true
                vBinding.ratingLayout.isVisible = false

                var head14List: List<String>? = null
                val size = readBean?.readUsers?.size ?: 0
                if (size > 0) {
                    // at most three reader avatars are shown
                    val subArraySize = if (size > 3) 3 else size
                    // For example, 5 readers gives subList(0, 3), and 2 readers gives subList(0,
                    // 2).
                    head14List = readBean?.readUsers?.subList(0, subArraySize)
                    val margin = activity.dpToPx(20f)
                    val width = activity.dpToPx(30f)
                    for (index in 0 until head14List!!.size) {
                        val head = readBean!!.readUsers!![index]
                        val headImage =
                            LayoutInflater.from(activity).inflate(R.layout.head_list_item_view, vBinding.recommendHeadLayout, false)
                            as AdmireImageView
                        // Avatars are 30dp wide but placed 20dp apart, so they overlap; index 2
                        // starts at 40dp.
                        val llp = RelativeLayout.LayoutParams(width, width)
                        (llp).leftMargin = margin * index
                        headImage.setImage(head)
                        vBinding.recommendHeadLayout.addView(headImage, llp)
                    }
                }
                // The hint uses readUsersSize rather than the number of avatars drawn, so it can
                // show more than three.
                updateRecommendHint(readBean?.readUsersSize ?: 0)
            } else {
                vBinding.othersLayout.isVisible = false
                vBinding.ratingLayout.isVisible = true

                // The score is divided by 10 before the star mapping, so 85 becomes 8.5f.
                val score = readBean!!.score / 10f
                val ratingResult = ReadRatingResult(score)
                vBinding.myRating.rating = ratingResult.star
                vBinding.previewText.text = ReadSocialInfo.formatLevelStr(readBean!!.level)
                vBinding.likeText.text = "${readBean!!.zan}"
                // The arrow is rotated 180 degrees when level fell below lastLevel. When the level
                // is unchanged it is made INVISIBLE, which keeps its space.
                vBinding.like.rotation =
                    if (readBean!!.level < readBean!!.lastLevel) 180f else 0f
                vBinding.like.visibility =
                    if (readBean!!.level == readBean!!.lastLevel) View.INVISIBLE else View.VISIBLE
            }

            // A studied but unrated item pulses the read button, and an unstudied item pulses the
            // listen button. A studied and rated item gets no pulse.
            if (p.studied) {
                if (p.score == 0) {
                    animators.add(ScaleAnimator.startPulse(vBinding.readLayout))
                }
            } else {
                animators.add(ScaleAnimator.startPulse(vBinding.listenLayout))
            }
        }

        /**
         * bind calls this before every rebind. It clears the texts, the bean and the avatar views
         * and stops any pulses. Panel visibility and rating views are left for bind to overwrite.
         */
        fun reset() {
            vBinding.rankingText.text = ""
            vBinding.titleText.text = ""

            readBean = null
            vBinding.recommendHeadLayout.removeAllViews()

            animators.forEach {
                it.cancel()
            }
            animators.clear()
        }
    }

    internal class FooterViewHolder private constructor() {
        companion object {

        }
    }

}

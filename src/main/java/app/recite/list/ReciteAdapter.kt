/*
 * Lists ReciteBean items as shadowed cards showing a title and preview, plus, for studied items, a
 * completed checkbox, the elapsed time and a star rating taken from the evaluation's JSON result.
 * Each bind first resets the recycled views, then picks the studied or unstudied layout. The start
 * label and the result area forward clicks, with the bean and current adapter position, to the
 * listener given to setOptListener, while whole-row clicks do nothing.
 */
package app.recite.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonParser
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.base.ClickableViewHolder
import com.midero.homeschool.base.BaseListAdapter
import com.midero.homeschool.recite.model.ReciteBean
import com.midero.homeschool.recite.model.ScoreRating
import com.midero.toolkit.util.DateHelper
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.view.RectangleShadowDrawable

import net.yiqijiao.zxb.R

class ReciteAdapter(private val mActivity: BaseActivity) : BaseListAdapter<ReciteBean, RecyclerView.ViewHolder>() {

    private var optListener: OnReciteListener? = null

    interface OnReciteListener {
        fun onStartClick(bean: ReciteBean?, position: Int)
        fun onResultClick(bean: ReciteBean?, position: Int)
    }

    fun setOptListener(optListener: OnReciteListener) {
        this.optListener = optListener
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        // With an empty item list there is no element at index i, so binding is skipped.
        if (getItems().size == 0) return
        viewHolder as ReciteViewHolder
        viewHolder.bind(getItems()[i])
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_item_recite, viewGroup, false)
        return ReciteViewHolder(mActivity, view)
    }

    inner class ReciteViewHolder(private val activity: BaseActivity, itemView: View) : ClickableViewHolder<ReciteBean>(itemView) {

        private val cardRecite = itemView.findViewById<View>(R.id.cardRecite)
        private val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)

        private val tvPreview = itemView.findViewById<TextView>(R.id.tvPreview)
        private val tvStartRecite = itemView.findViewById<TextView>(R.id.tvStartRecite)

        private val tvUseTime = itemView.findViewById<TextView>(R.id.tvUseTime)
        private val cbStatus = itemView.findViewById<CheckBox>(R.id.cbStatus)
        private val rating = itemView.findViewById<RatingBar>(R.id.rating)
        private val rlResult = itemView.findViewById<RelativeLayout>(R.id.rlResult)
        private val line = itemView.findViewById<View>(R.id.line)

        /**
         * The card's shadow is applied once per holder at creation, with radius and shadow size
         * given in dp and converted to pixels for this activity, so binds do not repeat it.
         */
        init {
            RectangleShadowDrawable.applyTo(cardRecite,
                    radius = dpToPx(activity, 20f),
                    shadowRadius = dpToPx(activity, 15f))

        }

        fun bind(bean: ReciteBean) {

            // Clears text, rating, time, result area and divider so a recycled holder never shows
            // a previous bean's score; cbStatus and the start label are set in both branches and
            // need no reset.
            resetViews()

            tvTitle.text = bean.title
            tvPreview.text = bean.content

            if (bean.studied) {
                cbStatus.isChecked = true
                cbStatus.setText(R.string.completed)
                line.visibility = View.VISIBLE
                rlResult.visibility = View.VISIBLE
                tvStartRecite.setText(R.string.retry_recite)
                // If evaluate is null the result area is still shown, with the empty time and zero
                // rating left by resetViews.
                bean.evaluate?.let {
                    // A missing usedTime is treated as 0L.
                    tvUseTime.text = DateHelper.formatElapsed(it.usedTime ?: 0L)
                    try {
                        // the evaluation result is a JSON object carrying the score
                        val json = JsonParser().parse(bean.evaluate?.result).asJsonObject
                        val score = json.get("score").asFloat
                        // The raw score is passed through ScoreRating and only its rating value is
                        // shown on the bar.
                        val scoreRating = ScoreRating(score)
                        rating.rating = scoreRating.rating
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                cbStatus.isChecked = false
                cbStatus.setText(R.string.un_complete)
                rlResult.visibility = View.GONE
                tvStartRecite.setText(R.string.recite_start)
                line.visibility = View.GONE
            }

            // Listeners are set anew on each bind so clicks report the bean currently shown, and
            // the position is read when the click happens.
            tvStartRecite.setOnClickListener {
                optListener?.onStartClick(bean, bindingAdapterPosition)
            }

            rlResult.setOnClickListener {
                optListener?.onResultClick(bean, bindingAdapterPosition)
            }
        }

        fun resetViews() {
            tvTitle.text = ""
            tvPreview.text = ""
            rating.rating = 0f
            tvUseTime.text = ""
            rlResult.visibility = View.GONE
            line.visibility = View.GONE
        }

        /**
         * Row clicks are ignored; only the start label and the result area react.
         */
        override fun onItemClick(view: View) {

        }
    }
}

/*
 * Shows coupon cards in a RecyclerView and picks a layout for each item by its cardType. Items
 * with cardType 1 to 4 get an inflated CouponHolder that fills in the amount, title, expiry,
 * minimum cost and theme. Null items and any other cardType get a UnknownCouponHolder built in
 * code, which only shows a fixed hint. Tapping a CouponHolder marks its coupon selected and posts
 * a SelectCouponMessage with the item and its adapter position. Subclasses can extend CouponHolder
 * and override resetViews.
 */
package com.midero.homeschool.coupon.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.midero.homeschool.R
import com.midero.homeschool.base.ClickableViewHolder
import com.midero.homeschool.base.DefaultListAdapter
import com.midero.homeschool.coupon.bean.Coupon
import com.midero.homeschool.util.EventBusHelper
import com.midero.toolkit.util.dpToPx
import events.SelectCouponMessage

open class CouponAdapter : DefaultListAdapter<Coupon.CouponInfo>() {
    /**
     * Maps each item to view type 0 (known card) or 1 (fallback). A null slot yields 1, so it
     * never reaches CouponHolder.bind, which takes a non-null coupon.
     */
    override fun getItemViewType(position: Int): Int {
        val p = getItems()[position] ?: return 1
        when (p.cardType) {
            1, 2, 3, 4 -> {
                return 0
            }

            else -> {
                return 1
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only type 0 holders are bound, because the fallback holder's content is fixed when it is
        // created.
        when (getItemViewType(position)) {
            0 -> (holder as CouponHolder).bind(getItems()[position])
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> CouponHolder.create(parent)
            else -> UnknownCouponHolder.create(parent)
        }
    }

    open class CouponHolder(itemView: View) : ClickableViewHolder<Coupon.CouponInfo>(itemView) {
        val nameView: TextView
        val timeView: TextView
        val useFlagView: TextView
        val conditionView: TextView
        val digestView: TextView
        val discountInfoView: TextView
        private val selectIconView: View

        /**
         * Set by bind and read by onItemClick, so a click before the first bind would hit the !!
         * and throw.
         */
        private var boundInfo: Coupon.CouponInfo? = null

        init {
            discountInfoView = itemView.findViewById(R.id.discount_info_view)
            useFlagView = itemView.findViewById(R.id.coupon_use_flag_view)
            nameView = itemView.findViewById(R.id.coupon_name_view)
            timeView = itemView.findViewById(R.id.coupon_time_view)
            conditionView = itemView.findViewById(R.id.discount_condition_view)
            digestView = itemView.findViewById(R.id.digest_info_view)
            selectIconView = itemView.findViewById(R.id.selectIconView)
            itemView.setBackgroundResource(R.drawable.coupon_list_ticket_valid)
        }

        override fun onItemClick(view: View) {
            // Only the shared model object changes here, so the select icon appears when this item
            // is next bound.
            boundInfo!!.isSelected = true
            EventBusHelper.postEvent(SelectCouponMessage(boundInfo!!, adapterPosition))
        }

        /**
         * 绑定红包卡券条目
         * @param couponInfo 红包卡券信息实例
         */
        open fun bind(couponInfo: Coupon.CouponInfo) {
            boundInfo = couponInfo
            discountInfoView.text = buildDiscountText(couponInfo)
            nameView.text = couponInfo.cardTitle
            timeView.text = couponInfo.expireDate
            conditionView.text = couponInfo.cardLeastCost
            digestView.text = couponInfo.theme

            // Called after the text fields are filled so that an override can adjust them; the
            // base version does nothing.
            resetViews()

            selectIconView.visibility = if (couponInfo.isSelected) {
                View.VISIBLE
            } else {
                View.GONE
            }

        }

        /**
         * 构建红包卡券文本信息[android.text.SpannableString]实例
         * @param couponInfo 红包卡券信息实例
         */
        protected fun buildDiscountText(couponInfo: Coupon.CouponInfo): SpannableString {
            // Joins cardValue and unit into one string and sizes the two parts in dp (the true
            // flag of AbsoluteSizeSpan). The threshold tests the combined length. With cardValue
            // "5" and unit "元" the length is 2, giving 38dp for [0,1) and 16dp for [1,2). With
            // "100" and "元" the length is 4, giving 28dp and 10dp.
            val discount = couponInfo.cardValue
            val discountLen = if (TextUtils.isEmpty(discount)) 0 else discount!!.length
            val unitLen = if (TextUtils.isEmpty(couponInfo.unit)) 0 else couponInfo.unit!!.length
            // cardValue must be non-null here or the !! throws. A null or empty unit adds nothing,
            // and its span then covers an empty range.
            val spannable = SpannableString(StringBuilder(couponInfo.cardValue!!).append(couponInfo.unit.orEmpty()))
            // 大字体
            if (spannable.length > 3) {
                spannable.setSpan(
                    AbsoluteSizeSpan(28, true), 0,
                    discountLen, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                //设置金额字体大小
                spannable.setSpan(
                    AbsoluteSizeSpan(10, true),
                    discountLen, discountLen + unitLen, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                ) //设置货币标识字体大小
            } else {
                spannable.setSpan(
                    AbsoluteSizeSpan(38, true), 0,
                    discountLen, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                //设置金额字体大小
                spannable.setSpan(
                    AbsoluteSizeSpan(16, true),
                    discountLen, discountLen + unitLen, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                ) //设置货币标识字体大小
            }

            return spannable
        }

        protected open fun resetViews() {}

        companion object {
            fun create(parent: ViewGroup): CouponHolder = CouponHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.coupon_card,
                    parent, false
                )
            )
        }

    }

    /**
     * Fallback holder typed on Coupon rather than Coupon.CouponInfo. It is never bound and ignores
     * clicks.
     */
    class UnknownCouponHolder(containerView: View) : ClickableViewHolder<Coupon>(containerView) {
        companion object {
            /**
             * Builds a 140dp RelativeLayout with the ticket background and a centred, 17sp,
             * 128dp-high TextView holding the unknown-coupon hint, without inflating a layout
             * file.
             */
            fun create(parent: ViewGroup): UnknownCouponHolder {
                val context = parent.context
                val textView = TextView(context)
                textView.setTextColor(Color.parseColor("#36cadc"))
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                textView.gravity = Gravity.CENTER
                textView.text = parent.context.resources.getString(R.string.unknown_coupon_update_hint_str)
                textView.layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    dpToPx(context, 128f)
                )

                val container = RelativeLayout(parent.context)
                container.layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    dpToPx(context, 140f)
                )
                container.setBackgroundResource(R.drawable.coupon_list_ticket_valid)

                container.addView(textView)
                return UnknownCouponHolder(container)
            }
        }

        override fun onItemClick(view: View) {
        }
    }

    companion object
}

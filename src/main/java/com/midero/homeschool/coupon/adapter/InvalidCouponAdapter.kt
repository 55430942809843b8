/*
 * Adapter for coupons that reuses CouponAdapter's view types and marks used coupons with the extra
 * bit 0x10000. getItemViewType sets the bit, while onCreateViewHolder and onBindViewHolder both
 * split the type into its low byte and its 0xff0000 byte, so all three must agree on that layout.
 * Rows whose low byte is 0 get a dimmed UsedCouponHolder or a recoloured InvalidCouponHolder, and
 * all other rows get UnknownCouponHolder.
 */
package com.midero.homeschool.coupon.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.midero.homeschool.R
import com.midero.homeschool.coupon.bean.Coupon

class InvalidCouponAdapter : CouponAdapter() {
    /**
     * This bit sits above the low byte that carries the base view type, so OR-ing it in leaves
     * that type readable.
     */
    private val invalidFlag = 0x10000
    override fun getItemViewType(position: Int): Int {
        val viewType = super.getItemViewType(position)
        // A coupon counts as used when its deprecated field equals 已使用, ignoring case. For
        // example, base type 0 becomes 0x10000 for a used coupon and stays 0 otherwise.
        return if ((getItems()[position] as Coupon.CouponInfo).deprecated.equals("已使用", true))
            viewType or  invalidFlag
        else
            viewType
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        val flagType = viewType and  0xff0000
        // Only rows with low byte 0 are bound. Type 0x10000 masked with 0xff0000 matches
        // invalidFlag and picks the used holder, type 0 picks the invalid holder, and other types
        // are left unbound.
        if(viewType and 0xff == 0)
            if(invalidFlag == flagType)
                (holder as UsedCouponHolder).bind(getItems()[position] as Coupon.CouponInfo)
            else
                (holder as InvalidCouponHolder).bind(getItems()[position] as Coupon.CouponInfo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if((viewType and 0xff) == 0)
            if(invalidFlag == (viewType and 0xff0000))
                UsedCouponHolder.create(parent)
            else
                InvalidCouponHolder.create(parent)
        else
            UnknownCouponHolder.create(parent)
    }

    class InvalidCouponHolder(itemView: View) : CouponAdapter.CouponHolder(itemView) {
        init {
            itemView.context.resources.let { res ->
                discountInfoView.setTextColor(res.getColor(R.color.white))
                nameView.setTextColor(res.getColor(R.color.white))
                timeView.setTextColor(res.getColor(R.color.white))
                conditionView.setTextColor(res.getColor(R.color.font_color_fourth))
                digestView.setTextColor(res.getColor(R.color.font_color_fourth))
                useFlagView.visibility = View.VISIBLE
                itemView.setBackgroundResource(R.drawable.coupon_list_ticket_invain)
            }
        }

        override fun onItemClick(view: View) {
        }

        companion object {
            fun create(parent: ViewGroup): InvalidCouponHolder{
                val viewItem = LayoutInflater.from(parent.context)
                    .inflate(R.layout.coupon_card, parent, false)
                return InvalidCouponHolder(viewItem)
            }
        }
    }

    class UsedCouponHolder(itemView: View) : CouponAdapter.CouponHolder(itemView) {
        init {
            itemView.context.resources.let { res ->
                val alpha = 0.6f
                discountInfoView.alpha = alpha
                nameView.alpha = alpha
                timeView.alpha = alpha
                conditionView.alpha = alpha
                digestView.alpha = alpha
                useFlagView.visibility = View.VISIBLE
                itemView.setBackgroundResource(R.drawable.coupon_list_ticket_used)
            }
        }

        override fun onItemClick(view: View) {
        }

        companion object {
            fun create(parent: ViewGroup): UsedCouponHolder{
                val viewItem = LayoutInflater.from(parent.context)
                    .inflate(R.layout.coupon_card, parent, false)
                return UsedCouponHolder(viewItem)
            }
        }
    }
}

/*
 * Shows the user's recharge orders as a list. bindData swaps the adapter's items for the bean's
 * orders. The adapter binds each row by position through RechargeHistoryHolder. Each holder keeps
 * its order, so a click can either show a toast for type 3 or open the order's detail screen.
 */
package com.midero.homeschool.user.ui.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.midero.homeschool.user.bean.RechargeHistoryBean
import com.midero.homeschool.user.ui.activity.RechargeDealDetailAct
import com.midero.homeschool.util.showToast
import com.midero.toolkit.util.DateHelper

class RechargeHistoryFragment: BaseListFragment<RechargeHistoryBean, RechargeHistoryBean.Order>() {

    override fun createAdapter(): BaseListFragment.BaseListAdapter<RechargeHistoryBean.Order> {
        return RechargeHistoryAdapter()
    }

    fun bindData(dataBean: RechargeHistoryBean) {
        // Both adapter and orders are force-unwrapped, so this must run after the adapter exists
        // and with a non-null orders list, or it throws.
        adapter!!.replaceItems(dataBean.orders!!)
    }

    class RechargeHistoryAdapter: BaseListFragment.BaseListAdapter<RechargeHistoryBean.Order>() {

        override fun createViewHolder(itemView: View): BaseListFragment.BaseListViewHolder<RechargeHistoryBean.Order> {
            return RechargeHistoryHolder(itemView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast assumes every holder in this list came from createViewHolder above.
            val holder = holder as RechargeHistoryHolder
            holder.bindOrder(getItems()[position])
        }
    }


    class RechargeHistoryHolder(itemView: View): BaseListFragment.BaseListViewHolder<RechargeHistoryBean.Order>(itemView) {

        /**
         * Stays null until bindOrder runs; onItemClick force-unwraps it, so clicks rely on the
         * holder having been bound first.
         */
        private var order: RechargeHistoryBean.Order? = null

        override fun onItemClick(view: View) {
            // Orders of type 3 have no detail page
            if (3 == order!!.type){
                view.context.showToast("H5")
            }else{
                order?.let { RechargeDealDetailAct.start(it) }
            }
        }

        fun bindOrder(p: RechargeHistoryBean.Order) {
            super.bind(p)
            this.order = p
            // payMoney is shown unformatted after the currency sign, e.g. 30 becomes "￥30".
            sumView.text = "￥" + p.payMoney
            nameView.text = p.content
            timeView.text = DateHelper.formatRelativeTime(p.createdAt)
        }
    }
}

/*
 * Lists consumption trades. showData hands the trades of a ConsumeHistoryBean to the adapter. Each
 * row shows the coin amount as a negative number, a fixed label before the content, and a relative
 * time. Tapping a row opens the detail screen for the trade bound to it.
 */
package com.midero.homeschool.user.ui.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.midero.homeschool.user.bean.ConsumeHistoryBean
import com.midero.homeschool.user.bean.ConsumeHistoryBean.TradesBean
import com.midero.homeschool.user.ui.activity.ConsumeDealDetailAct
import com.midero.toolkit.util.DateHelper

class ConsumeHistoryFragment : BaseListFragment<ConsumeHistoryBean, TradesBean>() {
    class ConsumeHistoryViewHolder(itemView: View) :
        BaseListViewHolder<TradesBean>(itemView) {
        /**
         * Remembers the bound trade so a click can pass it on. It is null before the first bind,
         * and a click is ignored while it is null.
         */
        private var trade: TradesBean? = null
        override fun onItemClick(v: View) {
            if (trade != null) {
                ConsumeDealDetailAct.navigateToDealDetail(trade!!)
            }
        }

        override fun bind(data: TradesBean) {
            super.bind(data)
            trade = data
            // For example, payCoins 30 is shown as "-30".
            sumView.text = "-${data.payCoins}"
            nameView.text = "购买 ${data.content}"
            timeView.text = DateHelper.formatRelativeTime(data.createdAt)
        }
    }

    class ConsumeHistoryAdapter : BaseListAdapter<TradesBean>() {
        override fun createViewHolder(itemView: View): BaseListViewHolder<TradesBean> {
            return ConsumeHistoryViewHolder(itemView)
        }

        /**
         * The cast holds because createViewHolder here returns only ConsumeHistoryViewHolder.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ConsumeHistoryViewHolder).bind(getItems()[position])
        }
    }

    override fun createAdapter(): BaseListAdapter<TradesBean> {
        return ConsumeHistoryAdapter()
    }

    fun showData(dataBean: ConsumeHistoryBean) {
        // Needs the adapter to exist, which happens only after onGlobalLayoutComplete, and needs
        // trades to be non-null; otherwise the !! throws.
        adapter!!.replaceItems(dataBean.trades!!)
    }
}

/*
 * Lists settlement topic directories as rows with a check, a name and a total price. A tap is
 * reported by posting a SettlementTopicDirChooseEvent with the row's adapter position. The holder
 * keeps no reference to its bean and changes no state itself. For the check to change, the item's
 * isSelected has to be updated elsewhere and the row rebound.
 */
package com.midero.homeschool.paycenter.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.midero.homeschool.R
import com.midero.homeschool.base.ClickableViewHolder
import com.midero.homeschool.base.DefaultListAdapter
import com.midero.homeschool.user.bean.SettlementTopicDirBean
import com.midero.homeschool.user.bean.UserCoinAccount
import com.midero.homeschool.util.EventBusHelper
import events.SettlementTopicDirChooseEvent

class SettlementTopicDirChooseAdapter : DefaultListAdapter<SettlementTopicDirBean>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SalePackChooseHolder.create(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates SalePackChooseHolder.
        holder as SalePackChooseHolder
        val item = getItems()[position]
        holder.bind(item)
    }

    class SalePackChooseHolder(itemView: View) : ClickableViewHolder<SettlementTopicDirBean>(itemView) {

        companion object {
            fun create(parent: ViewGroup): SalePackChooseHolder {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.sale_pack_choose_item_view,parent, false)
                return SalePackChooseHolder(itemView)
            }
        }

        private val checkView = itemView.findViewById<RadioButton>(R.id.is_checked_view)
        private val nameView = itemView.findViewById<TextView>(R.id.item_name_view)
        private val priceView = itemView.findViewById<TextView>(R.id.item_price_view)

        /**
         * Hides the shared layout's arrow and stops the radio button taking focus or clicks, so a
         * touch on the button is handled as a tap on the row.
         */
        init {
            itemView.findViewById<View>(R.id.right_arrow_view).visibility = View.GONE
            checkView.isFocusable = false
            checkView.isClickable = false
        }

        override fun onItemClick(view: View) {
            EventBusHelper.postEvent(SettlementTopicDirChooseEvent(adapterPosition))
        }

        fun bind(bean: SettlementTopicDirBean) {
            this.reset()
            checkView.isChecked = bean.isSelected
            // A deselected row shows its name and price in the disabled style.
            nameView.isEnabled = bean.isSelected
            priceView.isEnabled = bean.isSelected

            nameView.text = bean.name
            priceView.text = UserCoinAccount.formatDisplayCNY(bean.totalPrice)
        }

        fun reset() {
            checkView.isChecked = false
            nameView.text = null
            priceView.text = null
        }
    }
}

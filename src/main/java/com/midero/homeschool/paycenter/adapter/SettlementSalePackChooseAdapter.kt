/*
 * Lists sale packs at settlement. Each row shows a check, a name, the price of the selected
 * catalogs, an optional count of chosen level-1 catalogs and an arrow. Tapping the radio button
 * flips the bean's isSelected and posts a SalePackToggleEvent. Tapping the row posts a
 * SalePackSelectEvent carrying the bean when the pack is expandable; otherwise it clicks the radio
 * button, so both paths share one toggle. Every bind rereads isSelected, so the shown state
 * follows the bean once rows are rebound.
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
import com.midero.homeschool.user.bean.SettlementOnlineBookBean.SalesPacksBean
import com.midero.homeschool.user.bean.UserCoinAccount
import com.midero.homeschool.util.EventBusHelper
import events.SalePackSelectEvent
import events.SalePackToggleEvent

class SettlementSalePackChooseAdapter : DefaultListAdapter<SalesPacksBean>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SalePackChooseHolder.create(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as SalePackChooseHolder
        val item = getItems()[position]
        holder.bind(item)
    }

    class SalePackChooseHolder(itemView: View) : ClickableViewHolder<SalesPacksBean>(itemView) {

        companion object {
            fun create(parent: ViewGroup) : SalePackChooseHolder {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.sale_pack_choose_item_view,parent, false)
                return SalePackChooseHolder(itemView)
            }
        }

        private val checkView = itemView.findViewById<RadioButton>(R.id.is_checked_view)
        private val nameView = itemView.findViewById<TextView>(R.id.item_name_view)
        private val priceView = itemView.findViewById<TextView>(R.id.item_price_view)
        private val descView = itemView.findViewById<TextView>(R.id.item_des_view)
        private val arrowView = itemView.findViewById<View>(R.id.right_arrow_view)

        private var bean: SalesPacksBean? = null

        init {
            // Runs both for direct taps on the button and for performClick from onItemClick, and
            // in both cases needs a bound bean.
            checkView.setOnClickListener {
                bean!!.isSelected = !bean!!.isSelected
                EventBusHelper.postEvent(SalePackToggleEvent())
            }
        }

        /**
         * True only for a pack that has catalogs and is not sold as a whole. For example, a pack
         * with catalogs but with isOverallSale true is toggled directly rather than opened.
         */
        private fun isExpandable() : Boolean {
            return bean!!.hasCatalogs() && !bean!!.isOverallSale()
        }

        override fun onItemClick(view: View) {
            if (isExpandable()) {
                EventBusHelper.postEvent(SalePackSelectEvent(bean!!))
            } else {
                checkView.performClick()
            }
        }

        fun bind(bean: SalesPacksBean) {
            this.reset()
            this.bean = bean
            checkView.isChecked = bean.isSelected
            nameView.isEnabled = bean.isSelected
            priceView.isEnabled = bean.isSelected

            nameView.text = bean.name
            priceView.text = UserCoinAccount.formatDisplayCNY(bean.selectedCatalogPrice)

            // INVISIBLE, unlike GONE, keeps the arrow's space in the row whether or not the pack
            // can expand.
            arrowView.visibility = if (isExpandable()) View.VISIBLE else View.INVISIBLE
            if (bean.hasCatalogs()) {
                val count = bean.selectedLevel1Count
                // With a count of 3 the text is "(3", then the dir_unit_str string, then ")". At
                // zero, or with no catalogs, the description stays blank from reset.
                if (count > 0) {
                    descView.text = "($count${itemView.context.getString(R.string.dir_unit_str)})"
                }
            }
        }

        fun reset() {
            checkView.isChecked = false
            nameView.text = null
            priceView.text = null
            descView.text = null
            arrowView.visibility = View.VISIBLE
        }
    }
}

/*
 * Lists settlement book directories as selectable rows that show a check, a name and a total
 * price, and lets a tap select or deselect a whole directory. A tap flips the selection flag on
 * the directory's catalogBean and pushes the same value down to every entry in its childList. It
 * then posts a SettlementDirChooseEvent with the row's adapter position. The radio button itself
 * takes no input. The check and the enabled look of the name and price are read back from
 * catalogBean.isSelected on each bind, so the new state appears once the row is rebound.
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
import com.midero.homeschool.user.bean.SettlementBookDirBean
import com.midero.homeschool.user.bean.UserCoinAccount
import com.midero.homeschool.util.EventBusHelper
import events.SettlementDirChooseEvent

class SettlementDirChooseAdapter : DefaultListAdapter<SettlementBookDirBean>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SalePackChooseHolder.create(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only returns SalePackChooseHolder.
        holder as SalePackChooseHolder
        val item = getItems()[position]
        holder.bind(item)
    }

    class SalePackChooseHolder(itemView: View) : ClickableViewHolder<SettlementBookDirBean>(itemView) {

        companion object {
            fun create(parent: ViewGroup): SalePackChooseHolder {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.sale_pack_choose_item_view,parent, false)
                return SalePackChooseHolder(itemView)
            }
        }

        private val checkView = itemView.findViewById<RadioButton>(R.id.is_checked_view)
        private val nameView = itemView.findViewById<TextView>(R.id.item_name_view)
        private val priceView = itemView.findViewById<TextView>(R.id.item_price_view)

        private var bean: SettlementBookDirBean? = null

        /**
         * The shared layout's arrow is hidden here. Making the radio button neither focusable nor
         * clickable lets a touch on it fall through to the row, instead of toggling the button on
         * its own.
         */
        init {
            itemView.findViewById<View>(R.id.right_arrow_view).visibility = View.GONE
            checkView.isFocusable = false
            checkView.isClickable = false
        }

        override fun onItemClick(view: View) {
            // Does nothing unless a bound bean has a non-null catalogBean. Children are forced to
            // the parent's new value even if they were mixed before.
            val catalog = bean?.catalogBean ?: return
            val selected = !catalog.isSelected
            catalog.isSelected = selected
            for (child in bean!!.childList) {
                child.isSelected = selected
            }
            EventBusHelper.postEvent(SettlementDirChooseEvent(adapterPosition))
        }

        fun bind(bean: SettlementBookDirBean) {
            this.reset()
            this.bean = bean
            val catalog = bean.catalogBean
            // With no catalogBean the row stays as reset left it: unchecked, with a blank name and
            // price.
            if (catalog != null) {
                checkView.isChecked = catalog.isSelected
                nameView.isEnabled = catalog.isSelected
                priceView.isEnabled = catalog.isSelected

                nameView.text = catalog.name
                priceView.text = UserCoinAccount.formatDisplayCNY(bean.totalPrice)
            }
        }

        fun reset() {
            checkView.isChecked = false
            nameView.text = null
            priceView.text = null
        }
    }
}

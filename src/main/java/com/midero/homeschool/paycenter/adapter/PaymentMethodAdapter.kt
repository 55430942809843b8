/*
 * Shows a list of payment methods, one row each with a radio button, icon and name, and reports a
 * tap on a row through the event bus. The adapter only inflates holders and hands each one the
 * item at its position. The holder keeps that item so a later tap can read its id and post a
 * PaymentMethodEvent. Which method is checked comes from each bean's isChecked, so the selection
 * changes on screen only after the list is rebound.
 */
package com.midero.homeschool.paycenter.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.midero.homeschool.R
import com.midero.homeschool.base.ClickableViewHolder
import com.midero.homeschool.base.DefaultListAdapter
import com.midero.homeschool.user.bean.PaymentMethodBean
import com.midero.homeschool.util.EventBusHelper
import events.PaymentMethodEvent

class PaymentMethodAdapter : DefaultListAdapter<PaymentMethodBean>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PaymentMethodHolder.create(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns PaymentMethodHolder.
        holder as PaymentMethodHolder
        val item = getItems()[position]
        holder.bind(item)
    }

    class PaymentMethodHolder(itemView: View) : ClickableViewHolder<PaymentMethodBean>(itemView) {

        companion object {
            fun create(parent: ViewGroup) : PaymentMethodHolder {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.payment_method_item_view,parent, false)
                return PaymentMethodHolder(itemView)
            }
        }

        private val checkView = itemView.findViewById<RadioButton>(R.id.is_checked_view)
        private val iconView = itemView.findViewById<ImageView>(R.id.payment_method_icon_view)
        private val nameView = itemView.findViewById<TextView>(R.id.payment_method_name_view)

        /**
         * Set by bind and read with !! by onItemClick, so bind must run before the row can be
         * tapped.
         */
        private var bean: PaymentMethodBean? = null

        override fun onItemClick(view: View) {
            val id = bean!!.id
            EventBusHelper.postEvent(PaymentMethodEvent(id))
        }

        fun bind(bean: PaymentMethodBean) {
            // Clearing first means a recycled row shows nothing left over from the item it showed
            // before.
            this.reset()
            this.bean = bean
            checkView.isChecked = bean.isChecked
            iconView.setBackgroundResource(bean.iconResId)
            nameView.text = bean.name
        }

        fun reset() {
            checkView.isChecked = false
            iconView.background = null
            nameView.text = null
        }
    }
}

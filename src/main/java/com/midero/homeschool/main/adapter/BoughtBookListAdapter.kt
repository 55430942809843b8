/*
 * Shows bought items in a RecyclerView: each row is a BoughtBookGridViewHolder built with the
 * listener given to setListener, then bound to the item at its position.
 */
package com.midero.homeschool.main.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.midero.homeschool.base.DefaultListAdapter
import com.midero.homeschool.main.bean.BoughtProductInfoBean

class BoughtBookListAdapter : DefaultListAdapter<BoughtProductInfoBean.BoughtItemInfo>() {
    private var listener: BoughtBookGridViewHolder.ItemListener? = null
    fun setListener(listener: BoughtBookGridViewHolder.ItemListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BoughtBookGridViewHolder).bind(getItems()[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // setListener must run before the first row is created, or the !! throws.
        return BoughtBookGridViewHolder.create(parent, listener!!)
    }

}

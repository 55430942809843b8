/*
 * Binds product footprint items to list rows. Each row holder is created with a click callback.
 * When the item carries a product, the callback opens that product through DiscoveryBiz, using the
 * product's id and category type.
 */
package com.midero.homeschool.discovery.adapter

import android.view.ViewGroup
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.base.BaseListAdapter
import com.midero.homeschool.discovery.bean.ProductFootprintInfo
import com.midero.homeschool.discovery.biz.DiscoveryBiz

class ProductFootprintAdapter : BaseListAdapter<ProductFootprintInfo, ProductFootprintHolder>() {
    override fun onBindViewHolder(holder: ProductFootprintHolder, position: Int) {
        holder.bind(getItems()[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductFootprintHolder {
        return ProductFootprintHolder.create(parent, {
            // The list must be hosted inside a BaseActivity, because this cast of the parent's
            // context fails for any other context.
            val activity = parent.context as BaseActivity
            if (it.bookBean==null) return@create
            DiscoveryBiz.openProductUrl(activity, it.bookBean!!.id!!, null, it.bookBean!!.categoryType, true)
        }) {

        }
    }
}

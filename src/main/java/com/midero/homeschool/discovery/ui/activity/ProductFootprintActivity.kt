/*
 * A list screen in the needLogin route group. open routes to it by path. onCreate shows a loading
 * dialog and asks DiscoveryBiz for the footprint list. In the callback it replaces the adapter's
 * items and shows the empty view when none remain.
 */
package com.midero.homeschool.discovery.ui.activity

import android.os.Bundle
import android.view.View
import app.binding.ProductFootprintBinding
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.discovery.adapter.ProductFootprintAdapter
import com.midero.homeschool.discovery.biz.DiscoveryBiz

/**
 * Products the user has recently looked at; a tap opens the product page. open() navigates by the
 * route path below, so the two must match.
 */
@Route(
    group = "needLogin",
    path = "/needLogin/productFootprint")
class ProductFootprintActivity : BaseActivity() {
    companion object {
        fun open() {
            ARouter.getInstance()
                .build("/needLogin/productFootprint").with(Bundle()).navigation()
        }
    }

    /**
     * Lazy so that layoutInflater is first used in onCreate, once the activity has its context,
     * not during construction.
     */
    private val vBinding by lazy { ProductFootprintBinding.inflate(layoutInflater) }

    private val adapter = ProductFootprintAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(vBinding.root)
        vBinding.productList.adapter = adapter
        showLoadingDialog()
        DiscoveryBiz.getInstance().getUseProductFootprint(this) {
            dismissLoadingDialog()
            adapter.clearItems()
            // A null reply leaves the list empty, which then shows the empty view.
            it?.let { list -> adapter.addAllItems(list) }
            vBinding.emptyView.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
        }
    }
}

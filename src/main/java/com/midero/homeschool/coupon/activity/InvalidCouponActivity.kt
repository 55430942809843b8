/*
 * Lists the expired entries of a Coupon passed in through ARouter, or shows an empty-state
 * placeholder when there are none. start packs the coupon under the "__DATA" key, and onCreate
 * reads it back into the coupon field. onGlobalLayoutComplete then picks between the list and the
 * placeholder. The adapter is attached to the list only in the non-empty case.
 */
package com.midero.homeschool.coupon.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView

import app.binding.InvalidCouponBinding

import com.alibaba.android.arouter.facade.annotation.Route
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.coupon.adapter.InvalidCouponAdapter
import com.midero.homeschool.coupon.bean.Coupon
import com.midero.toolkit.view.BaseRecyclerView
import com.alibaba.android.arouter.launcher.ARouter

@Route(
    group = "needLogin",
    path = "/needLogin/myInvalidCoupon"
)
class InvalidCouponActivity : BaseActivity() {

    companion object {
        fun start(coupon: Coupon) {
            val bundle = Bundle()
            bundle.putParcelable("__DATA", coupon)
            // Navigation goes by path rather than by class, so this string must match the path in
            // the route annotation above.
            ARouter.getInstance().build("/needLogin/myInvalidCoupon").with(bundle).navigation()
        }
    }

    internal var emptyView: View? = null
    private var coupon: Coupon? = null
    private val adapter = InvalidCouponAdapter()
    val vBinding: InvalidCouponBinding by lazy { InvalidCouponBinding.inflate(layoutInflater) }

    /**
     * Hides the content layout and inflates the stub only on the first call. Later calls reuse the
     * cached emptyView and do not set the text again.
     */
    @SuppressLint("RestrictedApi")
    @Synchronized
    protected fun showEmptyView() {
        vBinding.contentLayoutView.visibility = View.GONE
        if (emptyView == null) {
            emptyView = vBinding.emptyStubView.inflate()
            (emptyView!!.findViewById<View>(R.id.txt_view) as TextView).text =
                getString(R.string.no_invalid_coupon_str)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(vBinding.root)
        updateTitle(getString(R.string.my_invalid_coupon_str))
        vBinding.couponListView.isNestedScrollingEnabled = false
        vBinding.couponListView.addItemDecoration(
            BaseRecyclerView.ColorDividerDecoration(
                this, 16.0f
            ).setFlags(
                BaseRecyclerView.Companion.left or
                        BaseRecyclerView.Companion.top
            )
        )
        intent?.let {
            if (it.hasExtra("__DATA")) {
                // If the extra is missing, coupon stays null and the placeholder is shown later.
                coupon = it.getParcelableExtra("__DATA")
            }
        }
    }

    override fun onGlobalLayoutComplete(rootView: View) {
        super.onGlobalLayoutComplete(rootView)
        // The elvis default counts a null coupon as size 0. For example, an expireSize of 3 fills
        // the list from coupon.expired, while 0 shows the placeholder.
        if (coupon?.expireSize() ?: 0 > 0) {
            vBinding.couponListView.adapter = adapter;
            adapter.replaceItems(coupon!!.expired!!)
        } else {
            showEmptyView()
        }
    }
}

/*
 * Shows the user's usable coupons, fetched through CouponViewModel, and links to the screen of
 * expired ones. onCreate sets up the list and the throttled button in init. onGlobalLayoutComplete
 * then shows a loading dialog and starts the fetch. The callback closes the dialog, stores the
 * result in the coupon field, and either shows an empty state or fills the adapter and a count
 * label. The invalid-coupon button reads the stored field, so it has no effect until a fetch
 * returns a non-null Coupon.
 */
package com.midero.homeschool.coupon.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.activity.viewModels

import app.binding.MyCouponBinding

import functions.Observer2

import com.alibaba.android.arouter.facade.annotation.Route
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.coupon.adapter.CouponAdapter
import com.midero.homeschool.coupon.bean.Coupon
import com.midero.toolkit.util.ViewClickHelper
import com.midero.toolkit.view.BaseRecyclerView

import coupon.CouponViewModel

@Route(
    group = "needLogin",
    path = "/needLogin/myCoupon"
)
class MyCouponActivity : BaseActivity() {

    companion object

    /**
     * Inflated from the stub at most once by showEmptyView and reused afterward.
     */
    internal var emptyView: View? = null
    private var couponAdapter: CouponAdapter? = null
    private var coupon: Coupon? = null
    private val viewModel: CouponViewModel by viewModels()
    val vBinding: MyCouponBinding by lazy { MyCouponBinding.inflate(layoutInflater) }

    private fun init() {
        couponAdapter = CouponAdapter()
        vBinding.couponListView.adapter = couponAdapter
        vBinding.couponListView.isNestedScrollingEnabled = false
        //添加分割线
        vBinding.couponListView.addItemDecoration(
            BaseRecyclerView.ColorDividerDecoration(
                this, 16.0f
            ).setFlags(
                BaseRecyclerView.Companion.left or
                        BaseRecyclerView.Companion.top
            )
        )

        //查看失效优惠券按钮
        ViewClickHelper.throttleClick(vBinding.btnSeeInvalidCoupon) {
            // Before the fetch returns, or after it returns null, the tap is ignored.
            if (coupon != null) {
                InvalidCouponActivity.start(coupon!!)
            }
        }
    }

    @SuppressLint("RestrictedApi")
    @Synchronized
    protected fun showEmptyView() {
        vBinding.contentLayoutView.visibility = View.GONE
        vBinding.couponListView.visibility = View.GONE
        if (emptyView == null) {
            emptyView = vBinding.emptyStubView.inflate()
            (emptyView!!.findViewById<View>(R.id.txt_view) as TextView).text =
                getString(R.string.no_valid_coupon_str)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(vBinding.root)
        updateTitle(getString(R.string.discount_str))
        init()
    }

    override fun onGlobalLayoutComplete(rootView: View) {
        super.onGlobalLayoutComplete(rootView)
        showLoadingDialog()
        viewModel.fetchCoupon(object : Observer2<Coupon?> {
            override fun onResult(coupon: Coupon?) {
                dismissLoadingDialog()
                // A null result leaves the stored coupon and the screen as they were; only the
                // dialog is closed.
                if (coupon == null) {
                    return;
                }
                this@MyCouponActivity.coupon = coupon
                //没有可用的优惠券
                if (coupon.effectiveSize() == 0) {
                    showEmptyView()
                } else {
                    // The count comes from effectiveSize. For example, 4 is formatted into
                    // my_coupon_size_str while the adapter receives the effective list.
                    vBinding.couponListSizeView.text = resources.getString(
                        R.string.my_coupon_size_str,
                        coupon.effectiveSize()
                    )
                    couponAdapter?.replaceItems(coupon.effective!!)
                }
            }
        })
    }
}

/*
 * Coupon picker screen in the settlement flow. initView copies the pay info and the current
 * selection from the activity-scoped board view model and sets up the list and the "done" button.
 * After the delayed layout, onDelayedLayout asks the coupon view model for coupons matching the
 * product and total price. onCouponsLoaded marks the previously chosen coupon and fills the
 * adapter. The screen closes when the done button is clicked or when a SelectCouponMessage
 * arrives.
 */
package com.midero.homeschool.paycenter.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.midero.homeschool.R
import com.midero.homeschool.bindView
import com.midero.homeschool.coupon.adapter.CouponAdapter
import com.midero.homeschool.coupon.bean.Coupon
import com.midero.homeschool.paycenter.viewmodel.SettlementBoardViewModel
import com.midero.homeschool.user.bean.ProductPayInfoBean
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.view.AdmireListView
import com.midero.toolkit.thirdparty.reactivex.RxObserver
import com.midero.toolkit.util.ViewClickHelper
import com.midero.toolkit.view.BaseRecyclerView
import coupon.CouponViewModel
import events.CouponSelectionEvent
import events.SelectCouponMessage
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettlementCouponFragment : SettlementAnimatedFragment() {

    val titleView: TextView by bindView(R.id.defineTitleView)
    val doneView: TextView by bindView(R.id.defineDoneView)
    val loadAnimLayout: View by bindView(R.id.load_anim_layout)
    val couponListView: AdmireListView by bindView(R.id.coupon_list_view)

    /**
     * Both view models are scoped to the host activity, so the board's pay info and selected
     * coupon are shared with the other settlement fragments.
     */
    val viewModel: SettlementBoardViewModel by activityViewModels()
    private val couponViewModel: CouponViewModel by activityViewModels()

    private var payInfo: ProductPayInfoBean? = null
    private var selectedCoupon: Coupon.CouponInfo? = null
    private var adapter: CouponAdapter? = null

    private fun hideLoading() {
        loadAnimLayout.visibility = View.GONE
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(
            R.layout.fragment_settlement_board_coupon,
            container,
            false
        )
        initView()
        return rootView
    }

    override fun onDelayedLayout() {
        super.onDelayedLayout()
        // If payInfo is null, no coupon request is made.
        if (payInfo != null) {
            // The load, error and completion callbacks each hide the loading layout.
            couponViewModel.subscribeCoupon(payInfo!!.product!!.id,
                payInfo!!.totalPrice,
                RxObserver({ coupon -> onCouponsLoaded(coupon) },
                    { e -> onCouponsError(e) },
                    { hideLoading() })
            )
        }
    }

    private fun onCouponsLoaded(coupon: Coupon?) {
        loadAnimLayout.visibility = View.GONE
        // A null coupon result counts as zero effective coupons.
        val size = coupon?.effectiveSize() ?: 0
        if (size > 0) {
            var i = 0
            while (i < size) {
                val c = coupon!!.effective!![i]
                // Only the first item equal to the stored selection gets flagged, and only if that
                // selection is still marked selected; for example, a match at index 2 sets
                // effective[2].isSelected and ends the loop there.
                if (c == selectedCoupon && selectedCoupon!!.isSelected) {
                    c.isSelected = true
                    break
                }
                i++
            }
        }
        // When the effective list is null, the adapter keeps its current items.
        coupon?.effective?.let { adapter?.replaceItems(it) }
    }

    private fun onCouponsError(throwable: Throwable) {
        loadAnimLayout.visibility = View.GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectCouponMessage(msg: SelectCouponMessage) {
        // Choosing a coupon somewhere else closes this screen, on the main thread.
        onBackPressed()
    }

    protected fun initView() {
        loadAnimLayout.visibility = View.VISIBLE
        couponListView.addItemDecoration(BaseRecyclerView.ColorDividerDecoration(baseActivity,
            16f
        ).setFlags(
            BaseRecyclerView.top or BaseRecyclerView.left
        ))
        // These values are read once when the view is created; onDelayedLayout and onCouponsLoaded
        // use these copies later.
        payInfo = viewModel.payInfo
        selectedCoupon = viewModel.getSelectedCoupon()

        titleView.text = getString(R.string.use_coupon_title)
        doneView.visibility = View.VISIBLE
        doneView.text = getString(R.string.non_use_str)
        adapter = CouponAdapter()
        couponListView.adapter = adapter
        // The click is throttled; it posts a CouponSelectionEvent built with no arguments and then
        // leaves the screen.
        ViewClickHelper.throttleClick(doneView) {
            EventBusHelper.postEvent(CouponSelectionEvent())
            onBackPressed()
        }
    }


}

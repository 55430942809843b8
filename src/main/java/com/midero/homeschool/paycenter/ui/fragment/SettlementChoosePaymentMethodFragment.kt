/*
 * Lists the payment methods held by the shared activity view model, ticks the currently selected
 * one, and shows how many coins will be deducted. While its view exists it registers as the view
 * model's loader, and onDestroyView clears that. A PaymentMethodEvent received on the main thread
 * passes its index to selectPayment.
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
import com.midero.homeschool.paycenter.adapter.PaymentMethodAdapter
import com.midero.homeschool.paycenter.viewmodel.SettlementBoardViewModel
import com.midero.homeschool.user.bean.UserCoinAccount
import com.midero.homeschool.view.AdmireListView
import com.midero.toolkit.view.BaseRecyclerView
import events.PaymentMethodEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import settlement.SettlementLoader

class SettlementChoosePaymentMethodFragment : SettlementAnimatedFragment(), SettlementLoader {

    val paymentListView: AdmireListView by bindView(R.id.payment_method_list_view)
    val titleView: TextView by bindView(R.id.defineTitleView)
    val coinInfoView: TextView by bindView(R.id.coin_info_view)
    val viewModel: SettlementBoardViewModel by activityViewModels()
    private var adapter: PaymentMethodAdapter? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_settlement_choose_payment_method, container, false)
        setupViews()
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.loader = null
    }

    //插拨支付方式改变通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSettlementMethodChanged(message: PaymentMethodEvent) {
        viewModel.selectPayment(baseActivity, message.index)
    }

    /**
     * Closing goes through onBackPressed, the same path as pressing back.
     */
    override fun close() {
        onBackPressed()
    }

    protected fun setupViews() {
        paymentListView.addItemDecoration(
            BaseRecyclerView.ColorDividerDecoration(baseActivity, 8f).setFlags(BaseRecyclerView.bottom or BaseRecyclerView.left)
        )
        // The loader reference is cleared again in onDestroyView.
        viewModel.loader = this
        val checkedPayment = viewModel.selectedPayment
        val paymentList = viewModel.paymentMethods
        // Check states are rewritten only when both values are non-null. Each item is compared by
        // equality, so exactly the matching items are checked and all others unchecked.
        if (checkedPayment != null && paymentList != null) {
            for (m in paymentList) {
                m.isChecked = (m == checkedPayment)
            }
        }
        titleView.text = getString(R.string.choose_pay_method)
        adapter = PaymentMethodAdapter()
        paymentListView.setAdapter(adapter)
        if (paymentList != null)
            adapter!!.replaceItems(paymentList)
        val payInfo = viewModel.payInfo
        val account = viewModel.coinAccount
        // payInfo and coinAccount must already be set, or the !! throws. A positive result shows
        // the account's balance; otherwise the payInfo's own coin count is shown. For example, a
        // result of 30 with 20 coins in the account shows 20.
        val coinCount = viewModel.calculateLackCoins(payInfo!!, account!!)
        val coins = if (coinCount > 0) {
            account.coins
        } else {
            payInfo.calculatePayCoins()
        }
        // A count of zero or less hides the hint line.
        if (coins > 0) {
            coinInfoView.visibility = View.VISIBLE
            coinInfoView.text = baseActivity.getString(R.string.coin_has_deduction_hint_str) + ":" + UserCoinAccount.formatDisplayCoins(coins)
        } else {
            coinInfoView.visibility = View.GONE
        }
    }
}

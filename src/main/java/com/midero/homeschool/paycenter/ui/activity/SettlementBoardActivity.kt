/*
 * Shows a settlement screen for a product that arrives as JSON through the router, and hosts
 * fragments that share one activity-scoped SettlementBoardViewModel. onCreate parses the "__DATA"
 * extra into a PreProductBean. If that fails, it shows a toast and finishes one second later;
 * otherwise it seeds the view model and shows SettlementBoardFragment. Payment runs through a
 * RechargePaymentHelper built at the end of onCreate. The chosen pay type starts a payment, and
 * intents and wallet responses are forwarded to the helper. Its cancel and success callbacks post
 * a sticky SettlementHolder on the event bus, and the helper is released in onDestroy.
 */
package com.midero.homeschool.paycenter.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import app.binding.SettlementBoardBinding
import chapter.PreProductRequest
import com.alibaba.android.arouter.facade.annotation.Route
import com.midero.homeschool.BaseBoardActivity
import com.midero.homeschool.R
import com.midero.homeschool.paycenter.RechargePaymentHelper
import com.midero.homeschool.paycenter.bean.PreSettlementInfo
import com.midero.homeschool.paycenter.bean.SettlementResultToH5
import com.midero.homeschool.paycenter.ui.fragment.SettlementBoardFragment
import com.midero.homeschool.paycenter.ui.fragment.SettlementDirChooseFragment
import com.midero.homeschool.paycenter.viewmodel.SettlementBoardViewModel
import com.midero.homeschool.user.bean.PreProductBean
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.util.showToast
import com.midero.toolkit.util.JsonHelper
import payment.PaymentResultListener
import qqresult.WalletResult
import events.SalePackSelectEvent
import com.alibaba.android.arouter.launcher.ARouter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import settlement.SettlementHolder
import settlement.SettlementListener

@Route(group = "needLogin", path = "/needLogin/settlementBoard")
class SettlementBoardActivity : BaseBoardActivity(), PaymentResultListener, SettlementListener {

    companion object {
        fun start(jsonData: String) {
            val bundle = Bundle()
            bundle.putString("__DATA", jsonData)
            ARouter.getInstance().build("/needLogin/settlementBoard").with(bundle).navigation()
        }
    }

    private var product: PreProductBean? = null
    private var paymentHelper: RechargePaymentHelper? = null
    val viewModel: SettlementBoardViewModel by viewModels()
    val binding: SettlementBoardBinding by lazy {
        SettlementBoardBinding.inflate(layoutInflater)
    }

    /**
     * Pops only the top fragment when the back stack has at least one entry, such as the directory
     * chooser added on a SalePackSelectEvent; with an empty stack the activity finishes.
     */
    override fun handleBack() {
        if (supportFragmentManager.backStackEntryCount >= 1) {
            supportFragmentManager.popBackStack()
        } else {
            finish()
        }
    }

    private fun onBackClicked(v: View) {
        finishActivity()
    }

    private fun finishActivity() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        if (intent.hasExtra("__DATA")) {
            val prodString = intent.getStringExtra("__DATA")
            product = JsonHelper.fromJsonString(PreProductBean::class.java, prodString)
        }
        if (product == null) {
            this.showToast(getString(R.string.net_client_exception))
            // The return skips all setup, so paymentHelper stays null and the null-safe calls in
            // the lifecycle methods do nothing.
            handler.postDelayed(Runnable { finishActivity() }, 1000L)
            return
        }
        binding.optBoardBackView.setOnClickListener {
            onBackClicked(it)
        }
        viewModel.initPaymentMethods(this)
        viewModel.autoSelectCoupon = true
        viewModel.preProduct = product
        viewModel.restoreLastPayment(this)
        viewModel.setSettlementRechargeView(this)
        viewModel.replaceFragment(this, SettlementBoardFragment())
        paymentHelper = RechargePaymentHelper(this, object : RechargePaymentHelper.PaymentCallback() {
            override fun onCancel() {
                viewModel.hideLoading()
                val holder = SettlementHolder(SettlementResultToH5(false))
                EventBusHelper.instance.postStickyEvent(holder)
            }

            override fun onSuccess() {
                // product is non-null here because the callback is only created after the null
                // check above. A success posts a PreProductRequest plus a sticky holder carrying
                // true; a cancel hides the loading and posts false.
                EventBusHelper.instance.postEvent(PreProductRequest(product!!))
                val holder = SettlementHolder(SettlementResultToH5(true))
                EventBusHelper.instance.postStickyEvent(holder)
            }
        })
        // onNewIntent repeats this after setIntent, so the helper always sees the latest intent.
        paymentHelper!!.handleIntent(intent, this)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Setting the field to null makes any later ?. calls on the helper no-ops.
        paymentHelper?.release()
        paymentHelper = null
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        paymentHelper?.handleIntent(intent, this)
    }

    override fun onPause() {
        super.onPause()
        paymentHelper?.onResume()

    }

    override fun onResume() {
        super.onResume()
        paymentHelper?.initPayment()
    }

    override fun onPaymentResponse(response: WalletResult) {
        paymentHelper?.qqWallet?.handlePayResponse(response)
    }

    override fun onPaymentTypeSelected(payType: Int, preSettlementInfo: PreSettlementInfo?) {
        // Maps the selected type to the helper's code: 1 starts pay type 2, 2 starts 1, and 3
        // starts 3. Any other value starts nothing, but the loading is still shown.
        if (payType == 1) {
            paymentHelper!!.startPay(2, preSettlementInfo)
        } else if (payType == 2) {
            paymentHelper!!.startPay(1, preSettlementInfo)
        } else if (payType == 3) {
            paymentHelper!!.startPay(3, preSettlementInfo)
        }
        viewModel.showLoading()
    }

    //加载目录后打开目录选择页
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSettlementOpenDirChooseMessage(notice: SalePackSelectEvent) {
        // The chooser fragment is added only from the parseCatalogs callback, so it opens once the
        // catalogs from notice.bookDirs have been parsed.
        viewModel.parseCatalogs(notice.bookDirs) {
            viewModel.addFragment(this, SettlementDirChooseFragment())
        }
    }
}

/*
 * Shows the payment-method chooser for one order that arrives as JSON in the "__DATA" extra. If
 * the order cannot be parsed or has no orderUUId, the screen shows a toast and closes. Otherwise
 * it creates a RechargePaymentHelper whose callback posts a FlagHolder event and a sticky
 * SettlementHolder that carries the outcome, then finishes. The activity passes intents, lifecycle
 * calls and QQ wallet responses to that helper until onDestroy releases it.
 */
package com.midero.homeschool.paycenter.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.binding.ThirdpartyPayBinding
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.midero.homeschool.BaseBoardActivity
import com.midero.homeschool.R
import com.midero.homeschool.paycenter.RechargePaymentHelper
import com.midero.homeschool.paycenter.bean.PreSettlementInfo
import com.midero.homeschool.paycenter.bean.SettlementResultToH5
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.util.showToast
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.ViewClickHelper
import payment.PaymentResultListener
import qqresult.WalletResult
import settlement.FlagHolder
import settlement.SettlementHolder

@Route(group = "needLogin", path = "/needLogin/thirdpartyPayBoard")
class ThirdpartyPayActivity : BaseBoardActivity(), PaymentResultListener {

    /**
     * The binding is inflated lazily on first use, which is the setContentView call in onCreate.
     */
    val vBinding by lazy {
        ThirdpartyPayBinding.inflate(layoutInflater)
    }

    private var preSettlementInfo:PreSettlementInfo? = null
    private var paymentHelper: RechargePaymentHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(vBinding.root)
        val intent = intent
        if (intent.hasExtra("__DATA")){
            val jsonData = intent.getStringExtra("__DATA")
            preSettlementInfo = JsonHelper.fromJsonString(PreSettlementInfo::class.java,jsonData)
        }
        // A failed parse and an absent or empty orderUUId both end here. The one-second delay
        // leaves the toast on screen before the activity closes.
        if (preSettlementInfo == null || preSettlementInfo?.orderUUId.isNullOrEmpty()) {
            //定单问题
            this.showToast(getString(R.string.net_client_exception))
            handler.postDelayed({ finish() }, 1000)
            return
        }
        // The two outcomes post the same pair of events, which differ only in the boolean. The
        // helper is created before the click handlers are registered, so the non-null assertions
        // in startPayment hold while the activity is alive.
        paymentHelper = RechargePaymentHelper(this, object : RechargePaymentHelper.PaymentCallback() {
            override fun onCancel() {
                EventBusHelper.instance.postEvent(FlagHolder(false))
                EventBusHelper.instance.postStickyEvent(SettlementHolder(SettlementResultToH5(false)))
                finish()
            }

            override fun onSuccess() {
                EventBusHelper.instance.postEvent(FlagHolder(true))
                EventBusHelper.instance.postStickyEvent(SettlementHolder(SettlementResultToH5(true)))
                finish()
            }
        })

        paymentHelper?.handleIntent(getIntent(), this)
        // Tapping the surrounding container or the cancel button finishes the activity directly,
        // and this code posts no result event on that path.
        vBinding.containerLayout.setOnClickListener { finish() }
        ViewClickHelper.throttleClick(vBinding.itemWechatPay) {
            startPayment(1)
        }
        ViewClickHelper.throttleClick(vBinding.itemAliPay) {
            startPayment(2)
        }
        vBinding.itemQQPay.visibility = View.GONE
        ViewClickHelper.throttleClick(vBinding.itemQQPay) {
        }
        vBinding.btnCancelView.setOnClickListener {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The helper is released and then cleared, so any later safe-call on it does nothing.
        paymentHelper?.release()
        paymentHelper = null
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this newest intent, matching the one passed
        // to the helper.
        setIntent(intent)
        paymentHelper?.handleIntent(intent, this)
    }

    override fun onPause() {
        super.onPause()
        paymentHelper?.onResume()
    }

    override fun onResume() {
        super.onResume()
        // initPayment runs on every resume, not only the first.
        paymentHelper?.initPayment()
    }

    private fun startPayment(type: Int) {
        // Without order info, the tap is ignored.
        val preSettlementInfo = preSettlementInfo ?: return
        // The item codes and the startPay codes differ: the WeChat item (1) passes 2, the Alipay
        // item (2) passes 1, and 3 passes 3.
        when (type) {
            1 -> {
                //微信支付
                paymentHelper!!.startPay(2, preSettlementInfo)
            }
            2 -> {
                //支付宝支付
                paymentHelper!!.startPay(1, preSettlementInfo)
            }
            3 -> {
                //QQ支付
                paymentHelper!!.startPay(3, preSettlementInfo)
            }
            else -> {
            }
        }
    }

    /**
     * QQ wallet results that arrive through PaymentResultListener go to the helper's qqWallet, and
     * nothing happens once the helper is released.
     */
    override fun onPaymentResponse(baseResponse: WalletResult) {
        paymentHelper?.qqWallet?.handlePayResponse(baseResponse)
    }

    companion object {

        /**
         * The JSON string is put under "__DATA", the same key onCreate reads, and opened through
         * the route declared on this class.
         */
        fun launch(jsonData:String){
            val bundle = Bundle()
            bundle.putString("__DATA",jsonData)
            ARouter.getInstance().build("/needLogin/thirdpartyPayBoard").with(bundle).navigation()
        }
    }
}

/*
 * Coordinates recharge payments through Alipay, WeChat Pay and QQ Wallet for one activity. The
 * constructor wires each provider's callback and turns off their own loading display; initPayment
 * then binds the providers to the activity, and startPay hands the pre-settlement info to the
 * chosen one. Provider outcomes go to handlePayResult, which asks PaymentService for the order's
 * paid status through verifyOrder; true reaches PaymentCallback.onSuccess, and false shows a
 * failure dialog whose dismissal calls onCancel. release and onResume forward lifecycle events to
 * the providers.
 */
package com.midero.homeschool.paycenter

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils

import com.midero.homeschool.App
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.BuildConfig
import com.midero.homeschool.R
import com.midero.homeschool.main.ui.view.CustomDialog2
import com.midero.homeschool.paycenter.bean.PreSettlementInfo
import com.midero.homeschool.thirdparty.payment.alipay.AlipayManagerCompat
import com.midero.homeschool.thirdparty.payment.qqwallet.QQWalletPayManagerCompat
import com.midero.homeschool.thirdparty.payment.weixinpay.WeiXinPayManagerCompat
import com.midero.homeschool.util.showToast

import payment.PaymentResultListener
import payment.PaymentService
import qqopenapi.QQApi
import qqopenapi.QQApiFactory

import app.settlement.BaseSettlementPresenter

class RechargePaymentHelper(private val ctx: BaseActivity, private val callback: PaymentCallback?) {
    val weixinPay: WeiXinPayManagerCompat
    val alipay: AlipayManagerCompat
    val qqWallet: QQWalletPayManagerCompat

    private val qqApi: QQApi


    init {
        weixinPay = WeiXinPayManagerCompat.instance
        alipay = AlipayManagerCompat.instance
        qqWallet = QQWalletPayManagerCompat.getInstance()
        // Used only by handleIntent.
        qqApi = QQApiFactory.create(ctx, BuildConfig.QQ_APP_ID)

        registerPayCallbacks()

        weixinPay.setShowLoading(false)
        alipay.setShowLoading(false)
        qqWallet.setShowLoading(false)
    }

    /**
     * Only a paid status confirmed by verifyOrder reaches the caller's onSuccess; false shows the
     * dialog with its default message.
     */
    private fun onPayResult(success: Boolean) {
        if (success) {
            notifySuccess()
        } else {
            showRechargeFailDialog()
        }
    }

    /**
     * Has no body, so the providers' onSuccess callbacks lead to no action here; outcomes are
     * acted on only through onCode and onError.
     */
    private fun onPayStateChanged(settlementPresenter: BaseSettlementPresenter) {
    }


    /**
     * 查询支付结果
     */
    @SuppressLint("CheckResult")
    fun verifyOrder(orderId: String?) {
        // A null or empty id returns without querying and without showing any dialog.
        if (TextUtils.isEmpty(orderId)) {
            return
        }
        // The query runs on the io scheduler and its result is handled on the main thread.
        Observable.just(orderId!!)
                .map { out_trade_no ->
                    PaymentService.queryPaidStatus(ctx, out_trade_no)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Any> {
                    // A String result is shown as a toast, a Boolean result decides success or
                    // failure, and any other type is ignored.
                    override fun accept(o: Any) {
                        if (o is String) {
                            ctx.showToast(o as String?)
                        } else if (o is Boolean) {
                            onPayResult(o)
                        }
                    }

                })
    }


    /**
     * Hands the intent and listener to the QQ API and returns its answer unchanged.
     */
    fun handleIntent(intent: Intent, listener: PaymentResultListener): Boolean {
        return qqApi.handleIntent(intent, listener)
    }

    fun notifySuccess() {
        callback?.onSuccess()
    }

    @Synchronized
    private fun hideLoading() {
    }


    /**
     * Forwards to each provider, using payWithoutActivity for Alipay and release for the other
     * two.
     */
    fun release() {
        alipay.payWithoutActivity()
        weixinPay.release()
        qqWallet.release()
        hideLoading()
    }

    /**
     * Only Alipay receives the resume event.
     */
    fun onResume() {
        alipay.postDelayedRun()
    }


    /**
     * 初始化支付相关
     */
    fun initPayment() {
        // Binds each provider to the activity; the final step sets the application's mediaCallback
        // to the QQ Wallet manager, replacing any earlier value.
        alipay.pay(ctx)
        weixinPay.initialize(ctx)
        qqWallet.initApi(ctx)

        weixinPay.postDelayedRun()
        (ctx.applicationContext as App).mediaCallback = qqWallet
    }

    fun startPay(payMethodId: Int, preSettlementInfo: PreSettlementInfo?) {
        // Id 1 is Alipay, 2 WeChat and 3 QQ Wallet; any other id does nothing. WeChat needs the
        // app installed, and QQ Wallet needs a ready API and pay support, each failed check
        // showing its own toast.
        when (payMethodId) {
            // 支付宝
            1 -> alipay.setSettlementInfo(preSettlementInfo)
            // 微信
            2 -> if (!weixinPay.isWxInstalled) {
                ctx.showToast(ctx.getString(R.string.wechat_install_tips))
                return
            } else {
                weixinPay.setSettlementInfo(preSettlementInfo)
            }
            // QQ钱包
            3 -> if (!qqWallet.isApiReady) {
                ctx.showToast(ctx.getString(R.string.qq_not_install_tips))
                return@startPay
            } else if (!qqWallet.isPaySupported) {
                ctx.showToast(ctx.getString(R.string.qqwallet_not_support_tips))
                return
            } else {
                qqWallet.setSettlementInfo(preSettlementInfo)
            }
        }
    }


    @SuppressLint("CheckResult")
    fun fetchOrderMessage(orderId: String?) {
        // orderId must not be null, since the null check throws on the calling thread; the
        // cancellation reply goes to PayResultObserver, which ignores it.
        Observable.just(orderId!!)
                .map { out_trade_no ->
                    PaymentService.cancelPayment(ctx, out_trade_no)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PayResultObserver())
    }

    fun showRechargeFailDialog(msg: String? = null) {
        val title = ctx.getString(R.string.recharge_fail)
        val innerMsg = msg ?: ctx.getString(R.string.recharge_fail_tips)
        val btnMsg = ctx.getString(R.string.know)
        val builder = CustomDialog2.Builder(ctx)
        builder.setTitle(title)

        builder.setMessage(innerMsg)
        builder.setNegativeButton(btnMsg) { dialog: DialogInterface, which: Int -> }

        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        // Every dismissal reports onCancel to the callback, and touching outside cannot dismiss
        // the dialog.
        dialog.setOnDismissListener { dialog -> callback?.onCancel() }
        dialog.show()
    }

    /**
     * Codes 100 and -102 are always verified, even when reported as errors; otherwise a success is
     * still confirmed through verifyOrder before onSuccess, and a failure shows the dialog. For
     * example, an Alipay onError(-102) leads to verifyOrder, not the dialog.
     */
    private fun handlePayResult(paySuccess: Boolean, errorCode: Int, orderId: String?) {
        hideLoading()
        if (errorCode == 100 || errorCode == -102) {
            verifyOrder(orderId)
        } else {
            if (paySuccess)
                verifyOrder(orderId)
            else
                showRechargeFailDialog()
        }
    }

    /**
     * Each provider's callback follows the same pattern with its own cancel code (Alipay 6001, QQ
     * Wallet -1, WeChat -2), which triggers fetchOrderMessage for the order. Code -103 toasts the
     * provider's message, and every error then goes through handlePayResult, so -103 also shows
     * the failure dialog.
     */
    private fun registerPayCallbacks() {
        //支付宝
        alipay.setCallback(object : BaseSettlementPresenter.Callback {
            override fun onSuccess() {
                onPayStateChanged(alipay)
            }

            override fun onError(code: Int, error: String?) {
                if (code == 6001) {
                    fetchOrderMessage(alipay.orderId)
                }

                if (code == -103) {
                    ctx.showToast(error)
                }
                handlePayResult(false, code, alipay.orderId)
            }

            override fun onCode(code: Int) {
                handlePayResult(true, code, alipay.orderId)
            }
        })
        //QQ钱包
        qqWallet.setCallback(object : BaseSettlementPresenter.Callback {
            override fun onSuccess() {
                onPayStateChanged(qqWallet)
            }

            override fun onError(code: Int, error: String?) {
                if (code == -1) {
                    fetchOrderMessage(qqWallet.orderId)
                }

                if (code == -103) {
                    ctx.showToast(error)
                }
                handlePayResult(false, code, qqWallet.orderId)
            }

            override fun onCode(code: Int) {
                handlePayResult(true, code, qqWallet.orderId)
            }
        })
        //微信
        weixinPay.setCallback(object : BaseSettlementPresenter.Callback {
            override fun onSuccess() {
                onPayStateChanged(weixinPay)
            }

            override fun onError(code: Int, error: String?) {
                if (code == -2) {
                    fetchOrderMessage(weixinPay.orderId)
                }

                // Unlike the other two providers, WeChat toasts the message only when it is
                // non-null.
                if (code == -103 && error != null) {
                    ctx.showToast(error)
                }
                handlePayResult(false, code, weixinPay.orderId)
            }

            override fun onCode(code: Int) {
                handlePayResult(true, code, weixinPay.orderId)
            }
        })
    }


    /**
     * The empty open defaults let callers override only the events they need.
     */
    open class PaymentCallback {
        open fun onSuccess() {

        }

        open fun onCancel() {

        }
    }

    companion object
}

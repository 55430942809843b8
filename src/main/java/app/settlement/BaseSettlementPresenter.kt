package app.settlement

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.midero.homeschool.paycenter.bean.PreSettlementInfo
import http.NameValuePair

/**
 * One way of paying a settled order. setSettlementInfo starts the payment for the order; the
 * outcome reaches the callback as a code or an error.
 */
abstract class BaseSettlementPresenter {

    interface Callback {
        fun onSuccess()
        fun onError(code: Int, error: String?)
        fun onCode(code: Int)
    }

    var activity: Activity? = null
    var orderId: String? = null
        private set
    private var callback: Callback? = null
    private var showLoading = true
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Set once the order was handed to the payment app, cleared once its answer came back.
     */
    @Volatile
    private var scheduled = false

    open fun initialize(context: Context) {
        activity = context as? Activity
    }

    open fun release() {
    }

    abstract fun onSettlementInfoReady(preSettlementInfo: PreSettlementInfo)

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    fun setShowLoading(show: Boolean) {
        showLoading = show
    }

    /**
     * Whether the loading dialog is shown while the order is requested.
     */
    fun isEnabled(): Boolean = showLoading

    /**
     * A null order or a presenter without an activity starts nothing.
     */
    fun setSettlementInfo(info: PreSettlementInfo?) {
        if (info == null || activity == null) {
            return
        }
        orderId = info.orderUUId
        onSettlementInfoReady(info)
    }

    fun buildPayParams(info: PreSettlementInfo): MutableList<NameValuePair<String, String>> {
        return arrayListOf(
            NameValuePair("out_trade_no", info.orderUUId ?: ""),
            NameValuePair("price", info.price.toString()),
            NameValuePair("type", info.type.toString())
        )
    }

    fun markScheduled() {
        scheduled = true
    }

    fun markExecuted() {
        scheduled = false
    }

    /**
     * When the user is back while the payment app never answered, the result is unknown: -102 asks
     * the owner to query the order.
     */
    fun postDelayedRun() {
        handler.postDelayed({
            if (scheduled) {
                scheduled = false
                sendError(-102, null)
            }
        }, 1000L)
    }

    fun sendCode(code: Int) {
        handler.post { callback?.onCode(code) }
    }

    fun sendError(code: Int, error: String?) {
        handler.post { callback?.onError(code, error) }
    }
}

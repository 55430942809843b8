/*
 * Sends payment requests through HttpRequester under the service name "payment" and uses each
 * response as soon as execute() returns it. queryPaidStatus sends an order number and reads a paid
 * flag, and cancelPayment reports a cancelled payment to the callback URL and returns the raw
 * body.
 */
package payment

import android.text.TextUtils
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import http.NameValuePair
import org.json.JSONObject

object PaymentService {
    /**
     * Returns either a String error message or a Boolean. An error with message "x" gives "x",
     * data {"paid":true} gives true, and a null entity, a missing flag or an exception gives
     * false.
     */
    fun queryPaidStatus(
        activity: BaseActivity,
        out_trade_no: String,
    ) : Any {
        val parameters =
            arrayListOf(
                NameValuePair("out_trade_no", out_trade_no),
            )
        val resp =
            HttpRequester
                .RequestBuilder(activity, AppConfig.queryPayStatusUrl())
                .setParameters(parameters)
                .setService("payment")
                .execute()

        // An empty string means no error, so a server error that has an empty message also yields
        // false.
        var error = ""
        var data: Boolean = false
        try {
            val entity = NetResultEntity.parse(resp)
            entity?.let {
                if (entity.hasError()){
                    error = entity.errorMessage
                } else {
                    val json = JSONObject(entity.dataAsString)
                    data = json.optBoolean("paid")
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }finally {
            // The server's error message if there is one, otherwise the paid flag
            return if (TextUtils.isEmpty(error)) data else error
        }
    }

    fun cancelPayment(
        activity: BaseActivity,
        out_trade_no: String,
    ): String {
        // cb_result false together with a fixed failure text marks this callback as a failed
        // payment for the order.
        val paramsDict =
            arrayListOf(
                NameValuePair("out_trade_no", out_trade_no),
                NameValuePair("cb_result", "false"),
                NameValuePair("failure", "取消支付"),
            )
        val response =
            HttpRequester
                .RequestBuilder(activity, AppConfig.payCallbackUrl())
                .setService("payment")
                .setParameters(paramsDict)
                .execute()
        return response.bodyString()
    }
}

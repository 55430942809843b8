/*
 * Fetches a coupon from the payment service and hands it to an observer. The request runs on the
 * io scheduler, and results are delivered on the main thread.
 */
package coupon

import android.annotation.SuppressLint
import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import com.midero.homeschool.App
import com.midero.homeschool.coupon.bean.Coupon
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.toolkit.thirdparty.reactivex.RxObserver
import com.midero.toolkit.util.JsonHelper
import functions.Observer2
import io.reactivex.Observable
import http.NameValuePair
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class CouponViewModel(application: Application) :
    AndroidViewModel(application) {

    /**
     * Blocking call, so it is only run off the main thread through subscribeCoupon. A parameter is
     * omitted when the product id is null or empty, or when the price is zero or negative.
     */
    private fun requestCoupon(productId: String?, price: Int): Coupon? {
        val nvps = ArrayList<NameValuePair<String, String>>(2)
        if (!TextUtils.isEmpty(productId)) {
            nvps.add(NameValuePair("product_id", productId ?: ""))
        }
        if (price > 0) {
            nvps.add(NameValuePair("price", price.toString()))
        }
        val response = HttpRequester.RequestBuilder(getApplication<App>(), AppConfig.apiHost())
            .setService("payment")
            .setParameters(nvps)
            .setMethod(1)
            .execute()
        val entity = NetResultEntity.parse(response)
        return JsonHelper.fromJsonString(Coupon::class.java, entity.dataAsString)
    }

    @SuppressLint("CheckResult")
    fun subscribeCoupon(productId: String?, price: Int, rxObserver: RxObserver<Coupon?>): Unit {
        // The possibly-null coupon is wrapped in a one-element list because RxJava does not allow
        // map to emit null; it[0] unwraps it again.
        Observable.just("").map {
            listOf(this.requestCoupon(productId, price))
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            { rxObserver.onNext.accept(it[0]) }, { rxObserver.onError(it) }, { rxObserver.onComplete() }, { rxObserver.onSubscribe(it) })
    }


    fun fetchCoupon(consumer: Observer2<Coupon?>): Unit {
        // Passing null and 0 sends the request with neither product_id nor price.
        subscribeCoupon(null, 0, RxObserver(consumer))
    }

}

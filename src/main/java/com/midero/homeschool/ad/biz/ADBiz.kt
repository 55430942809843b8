/*
 * Fetches the ad configuration from the app API on a background thread, caches the start-screen
 * and pop-up ad lists in preferences and starts downloading their images. loadAds builds an Rx
 * chain in which requestAllAd makes the blocking HTTP call on an io thread. handleAdResult then
 * parses the response and stores each list under its own key in the "AD_USER_DATA" store, where
 * StartADPresenterImpl reads the start list back.
 */
package com.midero.homeschool.ad.biz

import android.app.Activity
import com.midero.homeschool.ad.ADHelper
import com.midero.homeschool.ad.bean.AllADBean
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.toJsonString
import preference.PreferenceHelper
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class ADBiz {

    fun loadAds(activity: Activity) {
        // The seed value only triggers the chain; requestAllAd ignores its second argument.
        Observable.just("")
                .map { requestAllAd(activity, it) }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe { handleAdResult(activity, it) }
    }

    companion object {
        /**
         * SYNCHRONIZED lazy creates a single instance even when getInstance is first called from
         * several threads at once.
         */
        private val lazyInstance: Lazy<ADBiz> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ADBiz() }
        fun getInstance(): ADBiz {
            return lazyInstance.value
        }

        private fun requestAllAd(activity: Activity, it: String): NetResultEntity {
            val response = HttpRequester.RequestBuilder(activity, AppConfig.getApiUrl())
                    .setMethod(1)
                    .setService("appapi")
                    .execute()
            return NetResultEntity.parse(response)
        }

        private fun handleAdResult(activity: Activity, entity: NetResultEntity) {
            if (entity.isSuccess) {
                val adData = JsonHelper.fromJsonElement(AllADBean::class.java, entity.data)
                // A list is cached and downloaded only when the response contains it, so an absent
                // list leaves the value cached earlier in place.
                if (adData?.startWindows != null) {
                    PreferenceHelper.put(activity, "ad_start_data", adData.startWindows?.toJsonString(), "AD_USER_DATA")
                    ADHelper.downloadAllAdImages(adData.startWindows)
                }
                if (adData?.popWindows != null) {
                    PreferenceHelper.put(activity, "ad_pop_data", adData.popWindows?.toJsonString(), "AD_USER_DATA")
                    ADHelper.downloadAllAdImages(adData.popWindows)
                }
            }
        }
    }
}

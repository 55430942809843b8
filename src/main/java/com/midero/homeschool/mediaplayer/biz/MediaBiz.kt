/*
 * Loads the player's playlist and video list and reports the current play position, each through
 * HttpRequester on a background coroutine, with results handed back by callback. Each public
 * method builds a request to the "discovery" service with path parameters and runs it inside
 * CoroutineHelper.launchAsync. The async block parses the reply into a NetResultEntity and returns
 * a value that the observer passes to the caller's listener. On a reported error, the playlist and
 * video methods switch to the UI thread to dismiss the loading dialog and show the message, and
 * their async block returns null.
 */
package com.midero.homeschool.mediaplayer.biz

import android.app.Activity
import com.google.gson.reflect.TypeToken
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.mediaplayer.bean.PlayListResultBean
import com.midero.homeschool.mediaplayer.bean.VideoInfo
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.util.EmptyHolder
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.homeschool.util.showToast
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.coroutine.CoroutineHelper
import preference.PreferenceHelper
import http.NameValuePair
import httpresult.HttpResponse

class MediaBiz {
    companion object {
        /**
         * Created on first access under a lock, so concurrent first callers share one instance.
         */
        val INSTANCE: MediaBiz by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MediaBiz() }
    }

    /**
     * Blocking call; it is only invoked inside getMediasSync's async block, so it runs off the
     * calling thread.
     */
    private fun requestDiscovery(activity: Activity, classId: String): HttpResponse {
        val idParam = ArrayList<NameValuePair<String, String>>()
        idParam.add(NameValuePair("id", classId))
        val response = HttpRequester.RequestBuilder(activity, AppConfig.playListUrl())
                .setService("discovery")
                .setPathParams(idParam)
                .execute()
        EmptyHolder.log { "Medias:$response" }
        return response
    }

    /**
     * The listener's value is null unless the response is a success, including when it is neither
     * success nor error.
     */
    fun getMediasSync(activity: BaseActivity, id: String, listener: (PlayListResultBean?) -> Unit) {
        CoroutineHelper.launchAsync(asyncFunc = {
            val netResultEntity = NetResultEntity.parse(requestDiscovery(activity, id))
            EmptyHolder.log { "result=$netResultEntity" }
            var result: PlayListResultBean? = null
            if (netResultEntity.isSuccess) {
                // 保存到 sp
                PreferenceHelper.put(activity, "play_list_data", netResultEntity.dataAsString)
                // Parses the same string just stored under "play_list_data", so the saved copy and
                // the returned bean come from identical data.
                result = JsonHelper
                        .fromJsonString(PlayListResultBean::class.java, netResultEntity.dataAsString)

            } else if (netResultEntity.hasError()) {
                // The async block is not on the main thread, so dialog and toast work is posted to
                // the UI thread.
                activity.run {
                    this.runOnUiThread {
                        this.dismissLoadingDialog()
                        this.showToast(netResultEntity.errorMessage)
                    }
                }
            }
            result
        }
                , observer = { result -> listener(result) })

    }

    /**
     * The productId goes in the path and salepackType as a separate parameter; the result is null
     * unless a success carries a "videos" key.
     */
    fun getVideoSync(activity: BaseActivity, productId: String, salepackType: String, listener: (List<VideoInfo>?) -> Unit) {
        CoroutineHelper.launchAsync(asyncFunc = {
            val idParam = ArrayList<NameValuePair<String, String>>()
            idParam.add(NameValuePair("id", productId))
            val params = ArrayList<NameValuePair<String, String>>()
            params.add(NameValuePair("salepackType", salepackType))
            val response = HttpRequester.RequestBuilder(activity, AppConfig.getVideoServerUrl())
                    .setService("discovery")
                    .setPathParams(idParam)
                    .setParameters(params)
                    .execute()
            EmptyHolder.log { "result=$response" }
            val netResultEntity = NetResultEntity.parse(response)
            var result: ArrayList<VideoInfo>? = null
            if (netResultEntity.isSuccess) {
                // A successful reply must carry non-null data, or this line throws.
                val data = (netResultEntity.data?.asJsonObject)!!
                // A success without "videos" yields null, the same as a failed request, so callers
                // cannot tell the two apart.
                if (data.has("videos")) {
                    result = JsonHelper
                            .fromJsonStringToList<VideoInfo>(data.get("videos").asJsonArray.toString(),
                                    object : TypeToken<ArrayList<VideoInfo>>() {
                                    })
                }
            } else if (netResultEntity.hasError()) {
                activity.run {
                    this.runOnUiThread {
                        this.dismissLoadingDialog()
                        this.showToast(netResultEntity.errorMessage)
                    }
                }
            }
            result
        }, observer = {
            listener(it)
        })
    }

    /**
     * update now play video info
     */
    fun updateNowPlay(activity: Activity
                      , productId: String
                      , audioId: String, listener: (NetResultEntity) -> Unit) {
        // Unlike the other calls, there is no error UI here: the parsed entity goes to the
        // listener as is, and checking for success is left to the caller.
        CoroutineHelper.launchAsync(asyncFunc = {
            val idParams = ArrayList<NameValuePair<String, String>>()
            idParams.add(NameValuePair("productId", productId))
            idParams.add(NameValuePair("audioId", audioId))
            val response = HttpRequester.RequestBuilder(activity, AppConfig.getNowPlayUrl())
                    .setService("discovery")
                    .setMethod(5)
                    .setPathParams(idParams)
                    .execute()
            NetResultEntity.parse(response)
        }, observer = {
            listener(it)
        })
    }
}

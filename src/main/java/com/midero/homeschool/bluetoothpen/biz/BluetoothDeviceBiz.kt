/*
 * Reports device and pen data to the "go-discovery" service and turns the fetched audio package
 * list into local pen tasks. Every network method builds an HttpRequester inside
 * Observable.just("").map, runs its blocking execute() on the io scheduler, and passes the parsed
 * NetResultEntity to the caller's listener on the Android main thread. checkAndSaveAudioPackData
 * chains three steps: it counts local tasks, calls fetchDeviceList only when that count is 0, and
 * on success hands the response data to saveAudioPackList, which adds tasks through
 * PenTaskManager. One lazily created instance is shared through getInstance().
 */
package com.midero.homeschool.bluetoothpen.biz

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.bluetoothpen.PenTaskManager
import com.midero.homeschool.bluetoothpen.model.AudioPackageBean
import com.midero.homeschool.system.ApiConfig
import com.midero.homeschool.util.LogUtil
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import http.NameValuePair
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.toJsonString
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class BluetoothDeviceBiz {
    /**
     * 上报名称和 mac
     */
    fun sendNameMac(
            activity: BaseActivity,
            name: String?,
            mac: String?,
            isMust: Boolean,
            listener: (NetResultEntity?) -> Unit
    ) {
        // Called on the caller's thread before the chain starts, so the dialog is up before any
        // network work is scheduled.
        activity.showLoadingDialog()
        // The empty string is only a trigger; the map body ignores it and runs on the io thread
        // because of subscribeOn below.
        Observable.just("")
                .map { s ->
                    val params = JsonObject()
                    // Null name or mac are sent as empty strings, so the JSON body always carries
                    // all three keys.
                    params.addProperty("name", name ?: "")
                    params.addProperty("mac", mac ?: "")
                    params.addProperty("isMust", isMust)
                    val requester = HttpRequester.RequestBuilder(activity, ApiConfig.deviceUrl())
                    requester.setService("go-discovery")
                    requester.setJsonBody(params.toJsonString())
                    requester.setMethod(3)
                    // execute() blocks, which is why it sits inside map on the io scheduler and
                    // not on the main thread.
                    val result = requester.execute()
                    LogUtil.debug("====" + result.bodyString())
                    // Whatever parse returns is delivered to the listener on the main thread by
                    // observeOn.
                    return@map NetResultEntity.parse(result)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { netResultEntity -> listener(netResultEntity) }
    }

    /**
     * 以 JSON 上报编码、payload 和 extCode
     */
    fun sendCodePayload(
            activity: BaseActivity,
            code: String?,
            payload: String?,
            extCode: String?,
            listener: (NetResultEntity?) -> Unit
    ) {
        // Same request shape as sendNameMac but sent to codePayloadUrl, and no loading dialog is
        // shown.
        Observable.just("")
                .map { s ->
                    val params = JsonObject()
                    // Each null argument becomes "", so the server receives code, payload and
                    // extCode keys in every request.
                    params.addProperty("code", code ?: "")
                    params.addProperty("payload", payload ?: "")
                    params.addProperty("extCode", extCode ?: "")
                    val requester = HttpRequester.RequestBuilder(activity, ApiConfig.codePayloadUrl())
                    requester.setService("go-discovery")
                    requester.setJsonBody(params.toJsonString())
                    requester.setMethod(3)
                    val result = requester.execute()
                    LogUtil.debug("====" + result.bodyString())
                    return@map NetResultEntity.parse(result)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { netResultEntity -> listener(netResultEntity) }
    }

    /**
     * 以表单上报编码、payload 和 extCode
     */
    fun sendPayloadTypeT(
            activity: BaseActivity,
            code: String?,
            payload: String?,
            extCode: String?,
            listener: (NetResultEntity?) -> Unit
    ) {
        Observable.just("")
                .map { s ->
                    val params = ArrayList<NameValuePair<String, String>>()
                    // Unlike sendCodePayload, the same three fields go out as name/value
                    // parameters through setParameters and not as a JSON body.
                    params.add(NameValuePair("code", code ?: ""))
                    params.add(NameValuePair("payload", payload ?: ""))
                    params.add(NameValuePair("extCode", extCode ?: ""))

                    val requester = HttpRequester.RequestBuilder(activity, ApiConfig.payloadTypeTUrl())
                    requester.setService("go-discovery")
                    requester.setParameters(params)
                    // This method number differs from the one used for the JSON bodies above;
                    // sendPayloadTypeU and fetchDeviceList use the same one.
                    requester.setMethod(1)
                    val result = requester.execute()
                    LogUtil.debug("====" + result.bodyString())
                    return@map NetResultEntity.parse(result)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { netResultEntity -> listener(netResultEntity) }
    }

    /**
     * 以表单上报编码、payload 和 extCode
     */
    fun sendPayloadTypeU(
            activity: BaseActivity,
            code: String?,
            payload: String?,
            extCode: String?,
            listener: (NetResultEntity?) -> Unit
    ) {
        Observable.just("")
                .map { s ->
                    val params = ArrayList<NameValuePair<String, String>>()
                    params.add(NameValuePair("code", code ?: ""))
                    params.add(NameValuePair("payload", payload ?: ""))
                    params.add(NameValuePair("extCode", extCode ?: ""))

                    // Identical to sendPayloadTypeT except for the target URL, payloadTypeUUrl.
                    val requester = HttpRequester.RequestBuilder(activity, ApiConfig.payloadTypeUUrl())
                    requester.setService("go-discovery")
                    requester.setParameters(params)
                    requester.setMethod(1)
                    val result = requester.execute()
                    LogUtil.debug("====" + result.bodyString())
                    return@map NetResultEntity.parse(result)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { netResultEntity -> listener(netResultEntity) }
    }

    /**
     * Sends no body or parameters: only the service name and method number go to deviceUrl, the
     * same URL sendNameMac posts to.
     */
    fun queryStatus(
            activity: BaseActivity,
            listener: (NetResultEntity?) -> Unit
    ) {
        activity.showLoadingDialog()
        Observable.just("")
                .map { s ->
                    val requester = HttpRequester.RequestBuilder(activity, ApiConfig.deviceUrl())
                    requester.setService("go-discovery")
                    requester.setMethod(4)
                    val result = requester.execute()
                    LogUtil.debug("====" + result.bodyString())
                    return@map NetResultEntity.parse(result)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { netResultEntity -> listener(netResultEntity) }
    }

    /**
     * 本地任务数为 0 时拉取音频包列表并保存
     */
    fun checkAndSaveAudioPackData(activity: BaseActivity) {
        // Counts local tasks off the main thread; the result arrives on the main thread, where the
        // follow-up network call is started.
        Observable.just("")
                .map { s ->
                    return@map PenTaskManager.queryCount(activity)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { count ->
                    if (count == 0) {
                        // Runs only when no task is stored locally, so existing tasks stop any
                        // refetch of the list.
                        fetchDeviceList(activity) { netResultEntity ->
                            if (netResultEntity != null && netResultEntity.isSuccess) {
                                // The list is saved only when the result is non-null and isSuccess
                                // is true; failures are silently dropped.
                                val data = netResultEntity.data
                                saveAudioPackList(activity, data)
                            }
                        }
                    }
                }
    }

    /**
     * Fetches the audio package list and is the only method here that dismisses the loading dialog
     * before calling the listener.
     */
    fun fetchDeviceList(activity: BaseActivity, listener: (NetResultEntity?) -> Unit) {
        activity.showLoadingDialog()
        Observable.just("")
                .map { s ->
                    val requester = HttpRequester.RequestBuilder(activity, ApiConfig.audioPackageListUrl())
                    requester.setService("go-discovery")
                    requester.setMethod(1)
                    val result = requester.execute()
                    LogUtil.debug("====" + result.bodyString())
                    return@map NetResultEntity.parse(result)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { netResultEntity ->
                    activity.dismissLoadingDialog()
                    // The listener receives the result only after the dialog is dismissed.
                    listener(netResultEntity)
                }
    }

    fun saveAudioPackList(act: BaseActivity, jsonEle: JsonElement?) {
        // A null response body means nothing to save.
        if (jsonEle == null) {
            return
        }
        // Casts the data to JsonObject and reads its "list" member, so the response data must be a
        // JSON object.
        val json = (jsonEle as JsonObject).get("list")
        // The anonymous subclass keeps the generic type ArrayList<AudioPackageBean> available for
        // JsonHelper to deserialize into.
        val arrayType = object : TypeToken<ArrayList<AudioPackageBean>>() {

        }
        // A null parse result ends the method, as does an empty list below, so no background work
        // is scheduled for either.
        val list = JsonHelper.fromJsonElementToList(json, arrayType) ?: return
        if (!list.isEmpty()) {
            Observable.just("").map { s ->
                for (audio in list) {
                    // Packages whose payloadCodes list is empty are skipped, since their first
                    // code is used as the task key.
                    if (audio.payloadCodes?.isEmpty() == true) {
                        continue
                    }
                    // Looks up the task by the first payload code and adds the package only when
                    // none exists, so saving the same list twice creates no duplicates.
                    if (PenTaskManager.findTaskBean(act, audio.payloadCodes?.get(0).toString()) == null) {
                        PenTaskManager.addTask(act, audio)
                    }
                }
                // The value only completes the map; both subscribeOn and observeOn are io, so the
                // loop and the consumer stay off the main thread.
                return@map true
            }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .subscribe(NoOpBooleanConsumer)
        }
    }

    /**
     * Consumer passed to subscribe in saveAudioPackList, which needs one even though the Boolean
     * result is ignored.
     */
    internal object NoOpBooleanConsumer : Consumer<Boolean> {

        override fun accept(b: Boolean) {
            LogUtil.debug("no help, just for noop")
        }

    }

    companion object {
        /**
         * Gives the property's generated getter another JVM name, so it does not clash with
         * getInstance() below.
         */
        @get:JvmName("lazyInstance")
        private val instance: BluetoothDeviceBiz by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BluetoothDeviceBiz() }

        /**
         * Returns the same instance on every call; SYNCHRONIZED ensures concurrent first calls
         * still create only one.
         */
        fun getInstance(): BluetoothDeviceBiz {
            return instance
        }

    }
}

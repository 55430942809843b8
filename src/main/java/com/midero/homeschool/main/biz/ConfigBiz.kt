/*
 * Holds app-wide configuration shared across threads: the URL host whitelist, the hotfix config
 * that supplies the host-matching regex, and a grayscale test token. init starts three independent
 * background loads, so until they finish isUrlAllowed works with the built-in whiteList and a
 * default HotfixConfigBean. Writes to whiteList and hotfixConfig, and the token setters, lock on
 * the ConfigBiz class object.
 */
package com.midero.homeschool.main.biz

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import com.google.gson.reflect.TypeToken
import com.midero.homeschool.main.KeyValueStore
import com.midero.homeschool.main.bean.ConfigBean
import com.midero.homeschool.main.bean.HotfixConfigBean
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.system.SystemConst
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.toolkit.thirdparty.reactivex.RxErrorThrowable
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.coroutine.CoroutineHelper
import com.midero.toolkit.util.toJsonString
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.net.HttpURLConnection
import java.util.regex.Pattern

object ConfigBiz {

    /**
     * Built-in hosts used until a cached or server-provided list replaces the contents; entries
     * are compared by exact string equality against the regex match, not by suffix.
     */
    private val whiteList = mutableListOf("school-app.example",
        "school-net.example",
        "clouddn.com",
        "qiniucdn.com",
        "aliyuncs.com",
        "discovery.school-net.example",
        "appstatic.school-net.example",
        "owl.school-net.example",
        "i.school-net.example",
        "work-files.example",
        "webapp.school-net.example",
        "mp.weixin.qq.com",
        "qq.com",
        "mp.weixinbridge.com",
        "weixinbridge.com"
    )

    private var hotfixConfig = HotfixConfigBean()
    private var grayscaleToken: String? = null

    @SuppressLint("CheckResult")
    private fun fetchGrayscaleToken(context: Context) {
        // Loads the stored token on an io thread and copies it into grayscaleToken.
        Observable.just("")
            .map { s ->
                readGrayscaleToken(context, s)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe { s ->
                saveGrayscaleToken(s)
            }
    }

    private fun readGrayscaleToken(ctx: Context, value: String): String {
        return KeyValueStore.loadString(ctx, "KEY_GRAYSCALE_TEST_TOKEN")
    }

    private fun saveGrayscaleToken(d: String?) {
        synchronized(ConfigBiz::class.java) {
            this.grayscaleToken = d
        }
    }

    /**
     * When directAllowed is true the URL is not examined at all.
     */
    fun isUrlAllowed(url: String?, directAllowed: Boolean = false): Boolean {
        //if don't check
        if (directAllowed)
            return true
        //fail fast
        if (url.isNullOrEmpty())
            return false
        // always allow some system page
        // 1. blank page
        // 2. error page
        try {
            if (SystemConst.blankUrl == url)
                return true
            if ("about:blank".equals(url, true))
                return true
            if ("file:///android_asset/errorpage/error.html".equals(url, true))
                return true

            // urlInspectRe is compiled on every call, and its first match inside the URL's host
            // must equal a whiteList entry. If the regex pulls "i.school-net.example" out of a
            // host, the URL passes; a host with no match returns false.
            val getHostName = getHotfixConfig().urlInspectRe
            // A URL without a host gives a null host, which makes matcher throw; the catch below
            // turns that, and any invalid pattern, into false.
            val num = Pattern.compile(getHostName).matcher(Uri.parse(url).host)
            if (!num.find())
                return false
            val str = num.group()
            if (str.isNullOrEmpty())
                return false
            return isInWhiteList(str)
        } catch (e: Exception) {
            return false
        }
    }

    private fun isInWhiteList(s: String): Boolean {
        synchronized(ConfigBiz::class.java) {
            return this.whiteList.contains(s)
        }
    }

    /**
     * Returns "" instead of null so callers can use the value directly.
     */
    fun getGrayscaleToken() = this.grayscaleToken ?: ""

    fun getHotfixConfig(): HotfixConfigBean {
        synchronized(ConfigBiz::class.java) {
            return this.hotfixConfig
        }
    }

    fun hasGrayscaleToken(): Boolean {
        return !this.grayscaleToken.isNullOrEmpty()
    }

    /**
     * The three calls only launch work, so none of them has completed when init returns.
     */
    fun init(ctx: Context) {
        updateLocalHotfixConfig(ctx)
        reqServerConfig(ctx)
        fetchGrayscaleToken(ctx)
    }

    @SuppressLint("CheckResult")
    private fun updateLocalHotfixConfig(context: Context) {
        (CoroutineHelper.launchAsync(asyncFunc = {
            val response =
                HttpRequester.RequestBuilder(context, AppConfig.hotfixConfigUrl())
                    .execute()
            if (HttpURLConnection.HTTP_OK == response.code && response.body != null) {
                // Only a 200 response with a body and a config that passes isValid() is cached;
                // otherwise the previously stored config stays.
                val str = String(response.body!!)
                val config = JsonHelper.fromJsonString(HotfixConfigBean::class.java, str)
                if (config?.isValid() == true) {
                    KeyValueStore.saveString(
                        context,
                        "KEY_HOTFIX_CONFIG",
                        config.toString()
                    )
                }
            }
            val local = KeyValueStore.loadString(context, "KEY_HOTFIX_CONFIG")
            val config = JsonHelper.fromJsonString(HotfixConfigBean::class.java, local)
            if (config?.isValid() != true) {
                // Whatever the network outcome, the result is read back from storage, falling back
                // to a new HotfixConfigBean when nothing valid is stored.
                return@launchAsync HotfixConfigBean()
            }
            config
        }, observer = {
            if (it.isValid()) {
                // The result is swapped in only when valid, so an invalid fallback leaves the
                // current hotfixConfig in place.
                synchronized(ConfigBiz::class.java) {
                    ConfigBiz.hotfixConfig = it
                }
            }
        }))
    }

    fun reqServerConfig(ctx: Context, resultObserver: ((ConfigBean?) -> Unit)? = null) {
        CoroutineHelper.launchAsync(asyncFunc = {
            val local = KeyValueStore.loadString(ctx, "KEY_CONFIG_WHITE_LIST")
            if (local.isNotEmpty()) {
                // The list cached from an earlier run replaces the built-in one before the network
                // call, so a failed request still leaves the last server list active.
                synchronized(ConfigBiz::class.java) {
                    val list =
                        JsonHelper.fromJsonStringToList(local, object : TypeToken<ArrayList<String>>() {})
                    if (!list.isNullOrEmpty()) {
                        whiteList.clear()
                        whiteList.addAll(list)
                    }
                }
            }
            val response = HttpRequester.RequestBuilder(ctx, AppConfig.configUrl).setService("go-discovery")
                .setMethod(1).execute()
            val resultEntity = NetResultEntity.parse(response)
            if (!resultEntity.isSuccess) {
                // Thrown before any whitelist change, so an unsuccessful response keeps the cached
                // list.
                throw RxErrorThrowable("ConfigBean Error !")
            }
            val config = JsonHelper.fromJsonElement(ConfigBean::class.java, resultEntity.data)
            val list = config?.common?.urlWhiteList
            if (!list.isNullOrEmpty()) {
                // The server list is persisted first and then swapped in; an empty or missing list
                // changes neither storage nor memory.
                KeyValueStore.saveString(ctx, "KEY_CONFIG_WHITE_LIST", list.toJsonString())
                synchronized(ConfigBiz::class.java) {
                    whiteList.clear()
                    whiteList.addAll(list)
                }
            }
            config
        }, observer = { resultObserver?.invoke(it) })
    }

    @SuppressLint("CheckResult")
    fun checkGrayscaleToken(ctx: Context, s: String?) {
        // A null or empty token is ignored, so an existing token cannot be cleared through this
        // method.
        if (s.isNullOrEmpty())
            return
        // Persists the token on an io thread, then sets grayscaleToken to it whatever the save
        // returned.
        Observable.just("")
            .map { s2 -> checkGrayscale(ctx, s, s2) }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe { b ->
                storeGrayscaleToken(s, b)
            }
    }

    private fun checkGrayscale(ctx: Context, s: String?, value: String): Boolean {
        return KeyValueStore.saveString(ctx, "KEY_GRAYSCALE_TEST_TOKEN", s ?: "")
    }

    private fun storeGrayscaleToken(d: String?, b: Boolean?) {
        synchronized(ConfigBiz::class.java) {
            grayscaleToken = d
        }
    }
}

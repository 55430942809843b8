/*
 * Turns a URI that opened the app from outside into in-app navigation. checkOutsideOpenAppEvent
 * subscribes to sticky UriHolder events, and each event is passed to handleOutsideUri. For the
 * custom scheme, the part from the host onward is Base64 JSON whose type picks a web page, the
 * player or a micro-lesson. Plain http and https links open as web pages. Other schemes are
 * ignored.
 */
package com.midero.homeschool.main

import android.net.Uri
import android.text.TextUtils
import android.util.Base64

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.main.ui.activity.WebViewActivity
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.mediaplayer.activity.MicroLessonActivity
import com.midero.homeschool.mediaplayer.activity.PlayMainActivity
import com.midero.homeschool.mediaplayer.bean.VideoInfo
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.util.EventBusHelper
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.getValueOrDefault

import chapter.UriHolder

object OutsideOpenAppHelper {
    fun checkOutsideOpenAppEvent(activity: BaseActivity) {
        val grade = UserBiz.getInstance().getGrade(activity)
        // With grade 0 no subscription is made, so no UriHolder event is handled from here.
        if (grade != 0) {
            EventBusHelper.instance.subscribeStickyEvent(UriHolder::class.java) {
                handleOutsideUri(activity, it.uri)
            }
        }
    }

    /**
     * 自定义scheme：从host开始的部分为Base64编码的json
     *
     * json中的类型(type)及data：
     * 1：外部URL网页  {"url":"..."}
     * 2：点读课程     {"productId":"...","audioId":"..."}
     * 3：微课         VideoInfo
     *
     * http/https 链接直接以网页打开
     */
    fun handleOutsideUri(activity: BaseActivity, uri: Uri?) {
        if (uri == null) return
        val scheme = uri.scheme
        if ("yiqijiaoweb" == scheme) {
            val uriStr = uri.toString()
            val host = uri.host

            if (!TextUtils.isEmpty(uriStr) && !TextUtils.isEmpty(host)) {
                val index = uriStr.indexOf(host!!)
                if (index >= 0) {
                    val encodeStr = uriStr.substring(index, uriStr.length)
                    if (!TextUtils.isEmpty(encodeStr)) {
                        try {
                            // Malformed Base64 throws here, and the catch below handles it.
                            val str = String(Base64.decode(encodeStr, Base64.DEFAULT))
                            // A top-level value that is not a JSON object fails this cast, and so
                            // does a missing or non-object "data" two lines down; both end in the
                            // catch.
                            val jsonObject = JsonParser().parse(str) as JsonObject
                            // A missing type becomes 0, which matches no branch, so nothing opens.
                            val type = jsonObject.getValueOrDefault("type", 0)
                            val data = jsonObject.get("data") as JsonObject
                            when (type) {
                                1 -> {
                                    // A missing url is passed on as an empty string.
                                    openWebPage(activity, data.getValueOrDefault("url", ""))
                                }
                                2 -> {
                                    openPlayMain(
                                        activity,
                                        data.getValueOrDefault("productId", ""),
                                        data.getValueOrDefault("audioId", "")
                                    )
                                }
                                3 -> {
                                    val videoInfo = JsonHelper.fromJsonString(VideoInfo::class.java, data.toString())
                                    // If the data cannot be mapped to a VideoInfo and null comes
                                    // back, no activity is started.
                                    videoInfo?.let { MicroLessonActivity.startWithVideo(activity, it) }
                                }
                            }
                        } catch (e: Exception) {
                            // Any decode, parse or cast failure is only printed, and the URI is
                            // dropped without any visible result.
                            e.printStackTrace()
                        }
                    }
                }
            }
        } else if ("https" == scheme || "http" == scheme) {
            // The whole URI, including its query, is passed on unchanged.
            val weburl = uri.toString()
            openWebPage(activity, weburl)
        }
    }

    fun openPlayMain(activity: BaseActivity, productId: String, audioId: String) {
        PlayMainActivity.startPlayActivity(activity, productId, audioId, 1)
    }

    fun openWebPage(activity: BaseActivity, url: String) {
        // Builds the open-page request, sets its url and launches WebViewActivity with it.
        WebViewContract.OpenNewWebPage().apply {
            this.url = url
            WebViewActivity.start(activity, this)
        }
    }
}

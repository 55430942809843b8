/*
 * Defines the types that carry calls and data between a WebView page and the app. Page scripts
 * call BridgeOfH5AndApp, which forwards each call with its raw JSON string to an IEventHandler and
 * returns that handler's reply to the page. IEventUIHandler and PageLoadListener are app-side
 * callbacks whose members, except one, default to doing nothing. The remaining classes are
 * Gson-mapped data objects. OpenNewWebPage and its Header can also travel through a Parcel, where
 * the write and read orders must match field for field.
 */
package com.midero.homeschool.main.webengine

import android.os.Parcel
import android.os.Parcelable
import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.midero.homeschool.BaseFragment

@Keep
class WebViewContract {

    /**
     * Receives what BridgeOfH5AndApp forwards, with jsonData still an unparsed string, together
     * with page load events and a URL check whose Boolean result the caller acts on.
     */
    @Keep
    interface IEventHandler {
        /**
         * js与app交互
         */
        fun passDataToApp(type: Int, jsonData: String): String?

        /**
         * 重新加载失败页面
         */
        fun reloadFailUrl()

        /**
         * 开始加载H5页面
         */
        fun onPageStartedLoad(url: String)

        /**
         * 加载H5页面完成
         */
        fun onPageFinishedLoad(url: String)

        /**
         * 加载页面失败
         */
        fun onLoadUrlFail(url: String)

        /**
         * 检查页面Url合法性
         */
        fun checkUrl(url: String): Boolean
    }

    /**
     * Unlike IEventHandler, passDataToApp here takes JSON already parsed into a JsonObject, which
     * may be null. It is the only abstract member; every other member is empty or returns null, so
     * a subclass overrides just what it needs.
     */
    @Keep
    abstract class IEventUIHandler {
        open fun onPageStartedLoad(url: String) {}

        open fun onPageFinishedLoad(url: String) {}

        abstract fun passDataToApp(type: Int, jsonData: JsonObject?): String?

        open fun getFragment(): BaseFragment? {
            return null
        }

        open fun setTitleInfo(info: WebTitleInfo?) {}

        open fun setOnResumeRefreshH5(isNeedRefresh: Boolean) {}
    }

    /**
     * With a null eventHandler both page calls still succeed but do nothing, and passDataToApp
     * returns an empty string.
     */
    @Keep
    class BridgeOfH5AndApp(private val eventHandler: IEventHandler?) {

        @SuppressWarnings("unusedFunction") // 不能在WebView中写混淆的方法，H5那边的方法要一致
        @JavascriptInterface
        fun passDataToApp(type: Int, jsonData: String): String {
            // A null handler and a null reply both become an empty string, so the page never
            // receives null from this call.
            return eventHandler?.passDataToApp(type, jsonData) ?: ""
        }

        @SuppressWarnings("unusedFunction")
        @JavascriptInterface
        fun reloadFailUrl() {
            eventHandler?.reloadFailUrl()
        }
    }

    /**
     * Both callbacks are empty by default, so a listener overrides only the events it cares about.
     */
    @Keep
    abstract class PageLoadListener {
        open fun onProgressChanged(progress: Int) {}

        open fun onReceivedTitle(title: String) {}
    }

    /**
     * Gson fills it by the SerializedName keys, so the JSON key for headers is headerArray, not
     * the property name; the defaults below apply when a key is absent.
     */
    @Keep
    class OpenNewWebPage : Parcelable {
        @SerializedName("url")
        var url: String? = null

        @SerializedName("values")
        var values: String? = null

        @SerializedName("name")
        var name: String? = null

        // 如果此页面前面有webPage,是否清除前面的webpage
        @SerializedName("clozeLastPage")
        var clozeLastPage: Boolean = false

        // 是否再次加载最后的页面
        @SerializedName("refresh")
        var refresh: Boolean = false

        // 是否是满屏全屏
        @SerializedName("fullScreen")
        var fullScreen: Boolean = false

        // activity屏幕方向
        @SerializedName("screenOrientation")
        var screenOrientation: Int = 0

        // 各种活动的标题栏是否显示
        @SerializedName("titleBarVisible")
        var titleBarVisible = true

        // 各种活动的头部标题栏是否透明
        @SerializedName("headBarTransparent")
        var headBarTransparent: Boolean = false

        // 需要给h5页面添加额外的headers
        @SerializedName("headerArray")
        var headers: MutableList<Header>? = null

        // 是否显示加载动画效果
        @SerializedName("showLoadAnim")
        var showLoadAnim = true

        // h5页面是否会触发加载完毕动画
        @SerializedName("closeLoadAnimByH5")
        var closeLoadAnimByH5 = true

        constructor() : super()

        /**
         * Reads in exactly the order writeToParcel writes; reordering either side shifts every
         * later field. Each boolean is one byte, and any nonzero byte reads as true.
         */
        constructor(parcel: Parcel) : this() {
            url = parcel.readString()
            values = parcel.readString()
            name = parcel.readString()
            clozeLastPage = parcel.readByte() != 0.toByte()
            refresh = parcel.readByte() != 0.toByte()
            fullScreen = parcel.readByte() != 0.toByte()
            screenOrientation = parcel.readInt()
            titleBarVisible = parcel.readByte() != 0.toByte()
            headBarTransparent = parcel.readByte() != 0.toByte()
            // Paired with writeTypedList, so a null headers list comes back as null rather than as
            // an empty list.
            headers = parcel.createTypedArrayList(Header.CREATOR)
            showLoadAnim = parcel.readByte() != 0.toByte()
            closeLoadAnimByH5 = parcel.readByte() != 0.toByte()
        }

        /**
         * Returns null when headers is null or empty. Otherwise it builds a new map, keeping only
         * entries whose key and value are both non-empty, and a later duplicate key overwrites an
         * earlier one. For example, [{a,1},{b,""},{a,2}] gives {a=2}. A list in which every entry
         * is dropped gives an empty map, not null.
         */
        val headersMap: HashMap<String, String>?
            get() {
                headers?.let {
                    if (it.isNotEmpty()) {
                        val headerMap = HashMap<String, String>()
                        it.forEach { header ->
                            if (!header.key.isNullOrEmpty() && !header.value.isNullOrEmpty()) {
                                headerMap[header.key!!] = header.value!!
                            }
                        }
                        return headerMap
                    }
                }
                return null
            }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
            parcel.writeString(values)
            parcel.writeString(name)
            parcel.writeByte(if (clozeLastPage) 1 else 0)
            parcel.writeByte(if (refresh) 1 else 0)
            parcel.writeByte(if (fullScreen) 1 else 0)
            parcel.writeInt(screenOrientation)
            parcel.writeByte(if (titleBarVisible) 1 else 0)
            parcel.writeByte(if (headBarTransparent) 1 else 0)
            // Writing headers in the middle of the bytes keeps the layout the parcel constructor
            // expects for showLoadAnim and closeLoadAnimByH5.
            parcel.writeTypedList(headers)
            parcel.writeByte(if (showLoadAnim) 1 else 0)
            parcel.writeByte(if (closeLoadAnimByH5) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            const val H5_PRODUCTDETAIL_PAPER: String = "h5_productdetail_paper"

            const val H5_PRODUCTDETAIL_REFERENCE: String = "h5_productdetail_reference"

            /**
             * 提分专区课程列表H5页面
             */
            const val H5_TOPICLIST_PAPER: String = "h5_topiclist_paper"

            /**
             * 提分点列表H5页面
             */
            const val H5_TOPICLIST_REFERENCE: String = "h5_topiclist_reference"

            /**
             * 提分专区课程详情H5页面
             */
            const val H5_TOPICDETAIL_PAPER: String = "h5_topicdetail_paper"

            /**
             * 提分点H5详情页面
             */
            const val H5_TOPICDETAIL_REFERENCE: String = "h5_topicdetail_reference"

            /**
             * JvmField exposes CREATOR as a static field, which Android's Parcelable machinery
             * looks up by that name when it rebuilds an OpenNewWebPage.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<OpenNewWebPage> = object : Parcelable.Creator<OpenNewWebPage> {
                override fun createFromParcel(parcel: Parcel): OpenNewWebPage {
                    return OpenNewWebPage(parcel)
                }

                override fun newArray(size: Int): Array<OpenNewWebPage?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Holds one extra header for the page request. The key and the value are parceled as two
         * strings in that order, and headersMap skips a Header if either one is null or empty.
         */
        @Keep
        class Header : Parcelable {
            @SerializedName("key")
            var key: String? = null

            @SerializedName("value")
            var value: String? = null

            constructor() : super()

            constructor(parcel: Parcel) : this() {
                key = parcel.readString()
                value = parcel.readString()
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(key)
                parcel.writeString(value)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Header> = object : Parcelable.Creator<Header> {
                    override fun createFromParcel(parcel: Parcel): Header {
                        return Header(parcel)
                    }

                    override fun newArray(size: Int): Array<Header?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }
    }

    /**
     * The type IEventUIHandler.setTitleInfo receives. Its fields are filled by Gson from the keys
     * shown, and an absent key leaves the default.
     */
    @Keep
    class WebTitleInfo {
        //设置页面title
        @SerializedName("title")
        var title: String? = null

        //是否需要刷新原生
        @SerializedName("backRefresh")
        var backRefresh: Boolean = false

        //是否拦截H5页面的返回事件
        @SerializedName("interceptBack")
        var interceptBack: Boolean = false

        //显示原生标题还是H5标题
        @SerializedName("titleShowMode")
        var titleShowMode: Int = 0

        //强制隐藏webContainer标题栏
        @SerializedName("forceInvisibleTitleBar")
        var forceInvisibleTitleBar: Boolean = false

        //标签名称
        @SerializedName("labelName")
        var labelName: String? = null

        //满意度提交返回数据
        @SerializedName("feedbackData")
        var feedbackData: JsonElement? = null
    }

    /**
     * activeIndex is meant to point into images. Nothing here checks that bound, and images stays
     * null when the JSON omits it.
     */
    @Keep
    class PicturePreview {
        // 当前图片浏览的位置索引
        @SerializedName("activeIndex")
        var activeIndex: Int = 0

        // 图片地址列表
        @SerializedName("images")
        var images: ArrayList<String>? = null
    }
}

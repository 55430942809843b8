/*
 * Wraps the discovery backend's HTTP calls for bought, collected, used and printable products, and
 * opens product pages in the in-app web view. Each instance method builds a request with
 * HttpRequester inside the background block of CoroutineHelper.launchAsync, parses the response
 * there, and hands the result to the caller's listener through the observer callback. One shared
 * instance comes from the companion's lazy getter. The companion's open methods build a URL and
 * start WebViewActivity. openProductPage and openThirdpartyVideo then post a usage record through
 * putUseProductData, so opening those pages also writes to the used-product endpoint.
 */
package com.midero.homeschool.discovery.biz

import android.text.TextUtils
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.discovery.bean.ProductFootprintInfo
import com.midero.homeschool.main.bean.BoughtProductInfoBean
import com.midero.homeschool.main.bean.CollectionBookBean
import com.midero.homeschool.main.bean.OnlineBookBean
import com.midero.homeschool.main.ui.activity.WebViewActivity
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.homeschool.util.showToast
import com.midero.toolkit.thirdparty.reactivex.RxErrorThrowable
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.coroutine.CoroutineHelper
import http.NameValuePair

class DiscoveryBiz {

    /**
     * Reads the "data" field of the raw body into a BoughtProductInfoBean without checking the
     * NetResultEntity error state, so the listener may receive null.
     */
    fun getBoughtBooks(activity: BaseActivity, listener: (BoughtProductInfoBean?) -> Unit) {
        CoroutineHelper.launchAsync(
            asyncFunc = {
                val response = HttpRequester.RequestBuilder(activity, AppConfig.boughtBooksApi())
                    .setMethod(1)
                    .setService("discovery")
                    .execute()
                JsonHelper
                    .fromJsonField(
                        BoughtProductInfoBean::class.java,
                        response.bodyString(), "data"
                    )
            },
            observer = {
                listener.invoke(it)
            }
        )
    }

    /**
     * The response goes through NetResultEntity first. When its data string is empty the listener
     * gets null rather than an empty list. Otherwise the "products" array inside the data is
     * turned into CollectionBookBean items.
     */
    fun getCollectionBooks(
        activity: BaseActivity,
        listener: (ArrayList<CollectionBookBean>?) -> Unit
    ) {
        CoroutineHelper.launchAsync(
            asyncFunc = {
                val response = HttpRequester.RequestBuilder(activity, AppConfig.collectionBooksApi())
                    .setMethod(1)
                    .setService("discovery")
                    .execute()
                val result = NetResultEntity.parse(response)
                if (!TextUtils.isEmpty(result.dataAsString))
                    JsonHelper
                        .fromJsonFieldToList(
                            "products",
                            result.dataAsString,
                            object : TypeToken<ArrayList<CollectionBookBean>>() {}
                        )
                else {
                    null
                }
            },
            observer = {
                listener.invoke(it)
            }
        )
    }

    /**
     * Each null argument is sent as an empty string, so all five parameters are always present in
     * the request. The whole NetResultEntity reaches the listener, so the caller must check it for
     * errors.
     */
    fun getWrongBookPrintUrl(
        activity: BaseActivity, mistakeIds: String?, quizIds: String?,
        subject: String?, grade: String?, variants: String?,
        listener: (NetResultEntity) -> Unit
    ) {
        CoroutineHelper.launchAsync(
            asyncFunc = {
                val params = ArrayList<NameValuePair<String, String>>()
                params.add(NameValuePair("mistakeIds", mistakeIds ?: ""))
                params.add(NameValuePair("quizIds", quizIds ?: ""))
                params.add(NameValuePair("subject", subject ?: ""))
                params.add(NameValuePair("grade", grade ?: ""))
                params.add(NameValuePair("variants", variants ?: ""))
                val response =
                    HttpRequester.RequestBuilder(activity, AppConfig.wrongBookPrintUrlApi())
                        .setMethod(3)
                        .setParameters(params)
                        .setService("go-discovery")
                        .execute()
                NetResultEntity.parse(response)
            },
            observer = {
                listener.invoke(it)
            }
        )
    }

    /**
     * id goes into the path parameters, while catalogId and type go into the ordinary parameters.
     * For example, type 2 is sent as the string "2". A null id or catalogId becomes an empty
     * string.
     */
    fun getPrintUrl(
        activity: BaseActivity,
        id: String?,
        catalogId: String?,
        type: Int,
        listener: (NetResultEntity) -> Unit
    ) {
        CoroutineHelper.launchAsync(
            asyncFunc = {
                val params = ArrayList<NameValuePair<String, String>>()
                params.add(NameValuePair("catalogId", catalogId ?: ""))
                params.add(NameValuePair("type", type.toString()))
                val pathParams = ArrayList<NameValuePair<String, String>>()
                pathParams.add(NameValuePair("id", id ?: ""))
                val response =
                    HttpRequester.RequestBuilder(activity, AppConfig.printUrlApi())
                        .setMethod(3)
                        .setParameters(params)
                        .setPathParams(pathParams)
                        .setService("discovery")
                        .execute()
                NetResultEntity.parse(response)
            },
            observer = {
                listener.invoke(it)
            }
        )
    }

    /**
     * The listener only receives the data string and cannot see an error. The error case is
     * therefore handled here instead of by the caller.
     */
    fun cancelCollectionBook(
        activity: BaseActivity,
        productId: String,
        listener: (String) -> Unit
    ) {
        CoroutineHelper.launchAsync(
            asyncFunc = {
                val params = ArrayList<NameValuePair<String, String>>()
                params.add(NameValuePair("productId", productId))
                val response =
                    HttpRequester.RequestBuilder(activity, AppConfig.cancelCollectionApi())
                        .setPathParams(params)
                        .setMethod(4)
                        .setService("discovery")
                        .execute()
                val result = NetResultEntity.parse(response)
                if (result.hasError()) {
                    // The background block cannot touch views, so the dialog and toast are posted
                    // to the UI thread. The listener is still invoked afterwards with whatever
                    // dataAsString holds.
                    activity.runOnUiThread {
                        activity.dismissLoadingDialog()
                        activity.showToast(result.errorMessage)
                    }
                }
                result.dataAsString
            },
            observer = {
                listener.invoke(it)
            }
        )

    }

    /**
     * Uses the same endpoint as putUseProductData and getUseProductData, but with method code 4,
     * and identifies the record by productId and salesPackType.
     */
    fun deleteUseProductData(
        activity: BaseActivity,
        productId: String, salesPackType: String,
        listener: (NetResultEntity) -> Unit
    ) {
        CoroutineHelper.launchAsync(
            asyncFunc = {
                val params = ArrayList<NameValuePair<String, String>>()
                params.add(NameValuePair("productId", productId))
                params.add(NameValuePair("salesPackType", salesPackType))
                val response =
                    HttpRequester.RequestBuilder(activity, AppConfig.useProductDataApi())
                        .setParameters(params)
                        .setMethod(4)
                        .setService("discovery")
                        .execute()
                NetResultEntity.parse(response)
            },
            observer = {
                listener.invoke(it)
            }
        )
    }

    companion object {
        /**
         * SYNCHRONIZED mode makes concurrent first calls to getInstance share one DiscoveryBiz.
         */
        private val lazyInstance: Lazy<DiscoveryBiz> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
                DiscoveryBiz()
            }

        fun getInstance(): DiscoveryBiz {
            return lazyInstance.value
        }

        /**
         * A non-empty url is opened as given. Otherwise categoryType picks a format that receives
         * productId: 1, 2 and any unknown value use productDetailUrl, 3 uses paperProductUrl and 4
         * uses thirdpartyVideoUrl. For example, categoryType 3 with productId "p1" formats
         * paperProductUrl with "p1". Unlike openProductPage, this method does not post a usage
         * record.
         */
        fun openProductUrl(
            activity: BaseActivity, productId: String,
            url: String? = null, categoryType: Int = 0, isNeedAnimation: Boolean = false
        ) {
            val urlStr = StringBuilder()
            if (url.isNullOrEmpty()) {
                // The else branch means every categoryType overwrites this initial value before it
                // is used.
                var format = "%s"

                when (categoryType) {
                    1, 2 -> {
                        format = AppConfig.productDetailUrl()
                    }

                    3 -> {
                        format = AppConfig.paperProductUrl()
                    }

                    4 -> {
                        format = AppConfig.thirdpartyVideoUrl()
                    }

                    else -> {
                        format = AppConfig.productDetailUrl()
                    }

                }
                // String.format fills the format's placeholders from productId alone, so the
                // configured formats are expected to take a single argument.
                urlStr.append(String.format(format, productId))
            } else urlStr.append(url)
            val openNewWebPage = WebViewContract.OpenNewWebPage().apply {
                this.url = urlStr.toString()
            }
            WebViewActivity.start(activity, openNewWebPage)
        }

        /**
         * Paper products use the formatted paperProductUrl with "&from=purchased" appended.
         * Teaching products and every other type replace the {productId} and {salesPackType}
         * tokens in productPageUrl.
         */
        fun openProductPage(
            activity: BaseActivity, productId: String,
            productType: Int, salesPackType: String
        ) {
            val productStr = StringBuilder()
            try {
                if (OnlineBookBean.CATEGORY_TYPE_PAPER == productType) {
                    val url = String.format(AppConfig.paperProductUrl(), productId)
                    productStr.append(url)
                    productStr.append("&from=purchased")

                } else if (OnlineBookBean.CATEGORY_TYPE_TEACHING == productType) {
                    productStr.append(
                        AppConfig.productPageUrl()
                            .replace("{productId}", productId)
                            .replace("{salesPackType}", salesPackType)
                    )

                } else {
                    productStr.append(
                        AppConfig.productPageUrl()
                            .replace("{productId}", productId)
                            .replace("{salesPackType}", salesPackType)
                    )
                }
            } catch (e: Exception) {
            }
            // An exception in the try block is swallowed. The page still opens with whatever was
            // appended before the failure, which may be an empty URL.
            val openNewWebPage = WebViewContract.OpenNewWebPage().apply {
                this.url = productStr.toString()
            }
            WebViewActivity.start(activity, openNewWebPage)
            // Records the product as used. putUseProductData does nothing when productId or
            // salesPackType is empty.
            DiscoveryBiz.getInstance()
                .putUseProductData(activity, productId, salesPackType)

        }

        /**
         * Returns silently when item or its product is null. A missing id, categoryType or
         * salesPackType throws a NullPointerException at the !! assertions below.
         */
        fun openBoughtItem(
            activity: BaseActivity,
            item: BoughtProductInfoBean.BoughtItemInfo?
        ) {
            item ?: return
            val product = item.product ?: return
            val productId = product.id!!
            val productType = product.categoryType!!
            val salesPackType = item.salesPackType!!

            openProductPage(activity, productId, productType, salesPackType)

        }

        /**
         * A null item returns silently, but a null product throws at the !! assertion. The URL
         * itself is chosen only after the stored play history for the product has loaded.
         */
        fun openThirdpartyVideo(
            activity: BaseActivity,
            item: BoughtProductInfoBean.BoughtItemInfo?
        ) {
            item ?: return
            val product = item.product!!
            val productId = product.id ?: ""
            VideoHistoryBiz.loadHistoryData(activity, productId) {
                val url = StringBuilder()
                val openNewWebPage = WebViewContract.OpenNewWebPage()
                // With no stored history the plain video page opens. Note that format receives
                // product.id itself, not the empty-string fallback.
                if (TextUtils.isEmpty(it)) {
                    url.append(
                        String.format(
                            AppConfig.thirdpartyVideoUrl(), product.id
                        )
                    )
                } else {
                    // Build the query string from the stored history entries
                    url.append(AppConfig.videoHistoryPlayUrl())
                    url.append("?")

                    if (it.isNotEmpty()) {
                        // Gson's asJsonObject throws IllegalStateException when the stored text
                        // parses to an array or a primitive instead of an object.
                        val jsonElement = JsonParser().parse(it)
                        if (!jsonElement.isJsonNull) {
                            val jsonObject = jsonElement.asJsonObject
                            val entrySet = jsonObject.entrySet()
                            entrySet?.let {
                                if (it.isNotEmpty()) {

                                    for (item in entrySet) {
                                        // Blank keys and null values are skipped. For example,
                                        // {"vid":"12","pos":30} appends "vid=12&pos=30&", and the
                                        // trailing "&" is removed below. asString throws on nested
                                        // objects or arrays.
                                        if (TextUtils.isEmpty(item.key) || item.value == null || item.value.isJsonNull) continue
                                        url.append(item.key)
                                        url.append("=")
                                        url.append(item.value.asString)
                                        url.append("&")
                                    }
                                    //删除最后一个"&"符号
                                    if (url.endsWith("&")) url.deleteCharAt(url.length - 1)
                                }
                            }
                        }
                    }
                }

                // If every entry is skipped, the history URL ends with a bare "?".
                openNewWebPage.url = url.toString()
                WebViewActivity.start(activity, openNewWebPage)
                // salesPackType falls back to an empty string, which makes putUseProductData skip
                // the record.
                getInstance().putUseProductData(
                    activity, productId,
                    item.salesPackType ?: ""
                )
            }
        }
    }

    /**
     * Requests the footprint list with type=product and reads the "views" array from the data
     * object.
     */
    fun getUseProductFootprint(
        activity: BaseActivity,
        listener: (ArrayList<ProductFootprintInfo>?) -> Unit
    ) {
        CoroutineHelper.launchAsync(
            asyncFunc = {

                val response =
                    HttpRequester.RequestBuilder(
                        activity,
                        AppConfig.useProductFootprintApi()
                    )
                        .setMethod(1)
                        .setService("go-discovery")
                        .setParameters(listOf(NameValuePair("type", "product")))
                        .execute()

                val result = NetResultEntity.parse(response)

                JsonHelper
                    .fromJsonField(
                        BoughtProductInfoBean::class.java,
                        response.bodyString(), "data"
                    )

                var views: ArrayList<ProductFootprintInfo>? = null
                val viewsStr = result.data?.asJsonObject?.get("views")

                views = JsonHelper
                    .fromJsonElementToList(
                        element = viewsStr,
                        object : TypeToken<ArrayList<ProductFootprintInfo>>() {}
                    )
                if (views == null) {
                    // Throwing here sends control to the error callback, which also passes null.
                    // The listener therefore gets either a parsed list or null.
                    throw RxErrorThrowable("data error!")
                }
                views
            },
            observer = {
                listener(it)
            },
            error = { _, t ->
                listener(null)
            }
        )
    }

    /**
     * Fire-and-forget: it returns before any request when either argument is empty, and no result
     * reaches the caller.
     */
    fun putUseProductData(activity: BaseActivity, productId: String, salesPackType: String) {
        if (productId.isEmpty()
            || salesPackType.isEmpty()
        ) {
            return
        }
        CoroutineHelper.launchAsync(
            asyncFunc = {
                val params = ArrayList<NameValuePair<String, String>>()
                params.add(NameValuePair("productId", productId))
                params.add(NameValuePair("salesPackType", salesPackType))
                val response =
                    HttpRequester.RequestBuilder(activity, AppConfig.useProductDataApi())
                        .setParameters(params)
                        .setMethod(3)
                        .setService("discovery")
                        .execute()
                NetResultEntity.parse(response)
            },
            observer = {
                it.errorMessage
            }
        )
    }

    /**
     * Reads the used-product list from the same endpoint that putUseProductData writes to, parsing
     * "data" into the same bean type that getBoughtBooks uses.
     */
    fun getUseProductData(
        activity: BaseActivity,
        listener: (BoughtProductInfoBean?) -> Unit
    ) {
        CoroutineHelper.launchAsync(
            asyncFunc = {
                val response = HttpRequester.RequestBuilder(activity, AppConfig.useProductDataApi())
                    .setMethod(1)
                    .setService("discovery")
                    .execute()

                JsonHelper
                    .fromJsonField(
                        BoughtProductInfoBean::class.java,
                        response.bodyString(), "data"
                    )
            },
            observer = {
                listener(it)
            }
        )
    }
}

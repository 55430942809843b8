/*
 * Sends HTTP requests through one shared OkhttpImpl client and reports each result on the event
 * bus. A caller creates a RequestBuilder, which takes a fresh header map from buildHeaders when it
 * is constructed. The caller can then change the service header, fill path placeholders, and set
 * form parameters or a JSON body before calling execute. execute takes the JSON path when a body
 * is set and the form path otherwise, and both go through the lazily created singleton. Unless a
 * ResponseHandler claims the response by returning true, a ResourceTask carrying the status code,
 * the response and the final URL is posted.
 */
package com.midero.homeschool.util.net

import android.content.Context
import chapter.ResourceTask
import com.midero.homeschool.main.biz.ConfigBiz
import com.midero.homeschool.system.UserAgent
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.util.EventBusHelper
import com.midero.toolkit.net.http.OkhttpImpl
import http.NameValuePair
import httpresult.HttpResponse
import kotlin.LazyThreadSafetyMode

class HttpRequester private constructor() {

    //使用Lazy和Synchronized方法实现单利
    companion object {

        /**
         * Created on first use under a lock, so concurrent first calls from several builders still
         * share one client.
         */
        private val INSTANCE: HttpRequester by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { HttpRequester() }

        /**
         * Locked on the companion so concurrent builders read session and grayscale state one at a
         * time; each call returns a new map that the builder may then change.
         */
        @Synchronized
        fun buildHeaders(ctx: Context): HashMap<String, String> {
            val headers = HashMap<String, String>()
            headers["User-Agent"] = UserAgent.getUserAgent(ctx)
            headers["Yqj-User-Agent"] = UserAgent.getUserAgent(ctx)
            headers["X-APP-KEY"] = "YOUR_APP_KEY"
            headers["X-WitWork-Product"] = when ("zxb") {
                "zxb" -> "zxb"
                "notes" -> "dyctb"
                else -> "yqj-app"
            }
            // Session and Authorization headers are added only when the user is logged in and the
            // value is non-null and non-empty.
            if (UserBiz.getInstance().isLoggedIn()) {
                val sessionId = UserBiz.getInstance().getSessionId()
                val jwtToken = UserBiz.getInstance().getJwtToken()
                if (sessionId?.isNotEmpty() == true) {
                    headers["YQJ-APP-USER-SESSION-ID"] = sessionId
                }
                if (jwtToken?.isNotEmpty() == true) {
                    headers["Authorization"] = jwtToken
                }
            }
            val configBiz = ConfigBiz
            // The channel header is sent only when a grayscale token exists.
            if (configBiz.hasGrayscaleToken()) {
                headers["X-Yqj-Channel"] = configBiz.getGrayscaleToken()
            }
            headers["YQJ-APP-BUSINESS-AGENT"] = "official"
            return headers
        }
    }

    private val httpClient: OkhttpImpl = OkhttpImpl()

    /**
     * 执行带参数请求
     */
    private fun executeWithParams(method: Int, url: String, headers: HashMap<String, String>,
                                  parameters: List<NameValuePair<String, String>>?): HttpResponse {
        // A null parameter list becomes an empty one, so the client always receives a list.
        val params = parameters ?: ArrayList()
        return httpClient.postForm(method, url, params, headers)
    }

    private fun executeWithBody(method: Int, url: String, headers: HashMap<String, String>, requestBody: String?): HttpResponse {
        // A null body is sent as an empty string.
        return httpClient.postJson(method, url, requestBody ?: "", headers)
    }

    class RequestBuilder(private val context: Context, private var url: String) {

        /**
         * Built once per builder, so login state is captured when the builder is created, not when
         * execute runs.
         */
        private val headers: HashMap<String, String> = buildHeaders(context)

        private var method:Int = 1

        private var jsonBody: String? = null

        private var parameters: List<NameValuePair<String, String>>? = null

        private var response: HttpResponse = HttpResponse()

        init {
            // Defaults the service header to appapi; a later setService call overwrites it.
            setService("appapi")
        }

        /**
         * 设置远程服务名字
         */
        fun setService(platformValue: String): RequestBuilder {
            headers["X-Yqj-Service"] = platformValue
            return this
        }

        /**
         * 设置路径参数信息
         */
        fun setPathParams(pathList: List<NameValuePair<String, String>>): RequestBuilder {
            // Each pair replaces every {name} placeholder, e.g. url /users/{id} with pair id=5
            // becomes /users/5; a name with no placeholder leaves the URL unchanged.
            for (pair in pathList) {
                url = url.replace("{${pair.name}}", pair.value)
            }
            return this
        }

        /**
         * 设置参数信息
         */
        fun setParameters(parameters: List<NameValuePair<String, String>>): RequestBuilder {
            // Ignored by execute when a JSON body is also set.
            this.parameters = parameters
            return this
        }

        /**
         * 设置json字符串body
         */
        fun setJsonBody(json: String): RequestBuilder {
            this.jsonBody = json
            return this
        }

        fun setMethod(m: Int): RequestBuilder {
            this.method = m
            return this
        }

        fun execute(handler: ResponseHandler? = null): HttpResponse {
            // When offline no request is made, and the previous response (initially an empty
            // HttpResponse) still goes to the handler and the event bus.
            if(NetworkChecker.isConnected(context)) {

                // A local copy, so a forced method does not change the builder's stored method for
                // later calls.
                var tmpMethod = method

                val jsonBody = jsonBody
                // A JSON body takes precedence over parameters; e.g. the default method 1 with a
                // body is sent as 3, while 2 or 4 pass through unchanged.
                response = if(jsonBody != null) {
                    // 带body的请求：方法不是2或4时改用3
                    if (method != 2 && method != 4) {
                        tmpMethod = 3
                    }
                    INSTANCE.executeWithBody(tmpMethod, url, headers, jsonBody)
                } else {
                    INSTANCE.executeWithParams(method, url, headers, parameters)
                }
            }
            // The event is posted when there is no handler or when the handler returns false.
            if(handler == null || !handler.handleResponse(response)){
                EventBusHelper.postEvent(ResourceTask(response.code, response, url))
            }
            return response
        }
    }


    open class ResponseHandler {
        /**
         * The base implementation throws, so a handler passed to execute must override this.
         */
        open fun handleResponse(response: HttpResponse):Boolean = throw NullPointerException()
    }
}

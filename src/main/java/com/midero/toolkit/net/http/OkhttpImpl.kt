/*
 * Sends blocking HTTP requests through one OkHttpClient with 30-second connect, read and write
 * timeouts, and copies the outcome into an HttpResponse. Both public calls run the same pipeline.
 * buildUrl adds a query string only for method code 1, and buildBody makes either a JSON body or a
 * form body. buildRequest then picks the verb from the code and adds the headers. executeRequest
 * runs the call on the calling thread and prints any exception instead of rethrowing it.
 */
package com.midero.toolkit.net.http

import android.text.TextUtils
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import http.NameValuePair
import httpparams.QueryBuilder
import httpresult.HttpResponse
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.TimeUnit

class OkhttpImpl{
    private val client = OkHttpClient.Builder()
            .connectTimeout(30,TimeUnit.SECONDS)
            .readTimeout(30,TimeUnit.SECONDS)
            .writeTimeout(30,TimeUnit.SECONDS)
            .build()

    /**
     * Codes 1 to 5 map to GET, PUT, POST, DELETE and PATCH, and any other code leaves OkHttp's
     * builder at its default GET. For code 1 the body is not used, so query data must already be
     * in the URL.
     */
    private fun buildRequest(method: Int,url:String,headers: HashMap<String,String>?,body:RequestBody):Request{
        val builder = Request.Builder()
        when(method){
            1 -> builder.get()
            2 -> builder.put(body)
            3 -> builder.post(body)
            4 -> builder.delete(body)
            5 -> builder.patch(body)
        }
        builder.url(url)
        headers?.let {
            // addHeader appends rather than replaces, and a null value is sent as an empty string.
            for (key:String in headers.keys){
                val value = headers[key] ?: ""
                builder.addHeader(key,value)
            }
        }
        return builder.build()
    }

    /**
     * OkHttp's get returns the last value for a name, so a header sent twice, such as two
     * Set-Cookie lines, keeps only its last value here.
     */
    private fun headersToMap(headers: Headers?): HashMap<String,String>{
        val resultMap = HashMap<String,String>()
        headers?.let {
            if (headers.size > 0){
                val names = headers.names()
                names?.let {
                    for (name in names){
                        val value = headers[name]
                        resultMap[name] = value ?: ""
                    }
                }
            }
        }
        return resultMap
    }

    /**
     * A null params list selects a JSON body, and a null json is sent as an empty string.
     * Otherwise a form body is built, and pairs whose name is null or empty are dropped.
     */
    private fun buildBody(json: String?,params: List<NameValuePair<String,String>>?): RequestBody{
        var requestBody: RequestBody
        if (params == null){
            requestBody = (json ?: "").toRequestBody(JSON_MEDIA_TYPE)
        }else{
            val builder = FormBody.Builder()
            params.forEach {
                if (!TextUtils.isEmpty(it.name)){
                    builder.add(it.name,it.value)
                }
            }
            requestBody = builder.build()
        }
        return requestBody
    }

    // 只有方式1会把参数拼接到url后面
    private fun buildUrl(method: Int, url: String, params: List<NameValuePair<String,String>>?): String {
        var urlWithParams = url
        when(method){
            1 -> {
                val paramsUrl = QueryBuilder.buildQuery(params)
                urlWithParams = "${url}${paramsUrl}"
            }
        }
        return urlWithParams
    }

    /**
     * The call is synchronous, so Android refuses it on the main thread. On any exception the
     * fields set so far stay in the returned object. A connect timeout, for example, leaves every
     * field at its default.
     */
    private fun executeRequest(request: Request): HttpResponse {
        val resp = HttpResponse()
        try{
            val response = client.newCall(request).execute()
            resp.code = response.code
            resp.body = response.body!!.bytes()
            resp.message = response.message
            resp.headers = headersToMap(response.headers)
            resp.url = request.url.toString()
        }catch (e: IOException){
            e.printStackTrace()
        }catch (e: Exception){
            e.printStackTrace()
        }
        return resp
    }

    fun postJson(method:Int, url: String, json: String,headers: HashMap<String,String>?): HttpResponse {
        val requestUrl = buildUrl(method,url, null)
        val request = buildRequest(method,requestUrl,headers,buildBody(json, null))
        return executeRequest(request)
    }

    /**
     * With method 1 the pairs go into the query string, and buildRequest drops the form body built
     * alongside. With other codes they go only into the form body.
     */
    fun postForm(method: Int, url: String, valuePairs: List<NameValuePair<String,String>>, headers: HashMap<String,String>?): HttpResponse {
        val requestUrl = buildUrl(method,url, valuePairs)
        val request = buildRequest(method,requestUrl,headers,buildBody(null,valuePairs))
        return executeRequest(request)
    }

    companion object{

        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }
}

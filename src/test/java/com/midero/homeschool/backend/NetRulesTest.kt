/*
 * Checks three client rules without any screen. NetResultEntity parses the response envelope:
 * success, data as a string, and which field gives the error text. ConfigBiz.isUrlAllowed decides
 * which URLs pass the whitelist. HttpRequester.RequestBuilder turns method codes, path parameters,
 * parameters and JSON bodies into real HTTP requests. For that last rule, a JDK HttpServer on a
 * free loopback port records every request into a queue, and each send waits on that queue, so one
 * request is checked at a time.
 */
package com.midero.homeschool.backend

import android.content.Context
import com.midero.homeschool.main.biz.ConfigBiz
import com.midero.homeschool.system.SystemConst
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.sun.net.httpserver.HttpServer
import http.NameValuePair
import httpresult.HttpResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NetRulesTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()

    /**
     * Wraps a raw body in an HttpResponse with no status set, so only the body decides the
     * outcome.
     */
    private fun entity(body: String) = NetResultEntity.parse(HttpResponse().apply { this.body = body.toByteArray() })

    @Test
    fun envelopeParseAndErrorText() {
        val ok = entity("""{"code":0,"message":"","data":{"a":[1,2]}}""")
        assertTrue(ok.isSuccess)
        assertFalse(ok.hasError())
        assertEquals("""{"a":[1,2]}""", ok.dataAsString)
        // A string in data comes back without its JSON quotes: "7", not "\"7\"".
        assertEquals("7", entity("""{"code":0,"data":"7"}""").dataAsString)
        // A null data field gives an empty string, not the text "null".
        assertEquals("", entity("""{"code":0,"data":null}""").dataAsString)

        // When both error and message are present, errorMessage takes error.
        val both = entity("""{"code":601,"error":"验证码错误","message":"bad request"}""")
        assertFalse(both.isSuccess)
        assertEquals("验证码错误", both.errorMessage)
        assertEquals("bad request", entity("""{"code":602,"message":"bad request"}""").errorMessage)
        // A null error field falls back to message, the same as a missing one.
        assertEquals("bad request", entity("""{"code":602,"error":null,"message":"bad request"}""").errorMessage)
        // With no code at all the entity counts as neither a success nor an error.
        assertFalse(entity("""{"message":""}""").run { isSuccess || hasError() })
        // A non-JSON body, and below it a null response, both parse without throwing and are not
        // successes.
        assertFalse(entity("<html>502</html>").isSuccess)
        assertFalse(NetResultEntity.parse(null).isSuccess)
    }

    @Test
    fun whitelistMatchesTheCheckedDomainOnly() {
        assertTrue(ConfigBiz.isUrlAllowed("https://mp.weixin.qq.com/s/abc"))
        assertTrue(ConfigBiz.isUrlAllowed("https://school-app.example/page?x=1"))
        // These look-alike hosts contain a whitelisted name only as text inside the host, and both
        // are refused.
        assertFalse(ConfigBiz.isUrlAllowed("https://qq.com.pages.org/s/abc"))
        assertFalse(ConfigBiz.isUrlAllowed("https://notqq.com/"))
        // Local files are refused in general; only the blank page and the bundled error page below
        // are let through.
        assertFalse(ConfigBiz.isUrlAllowed("file:///sdcard/page.html"))
        assertFalse(ConfigBiz.isUrlAllowed(""))
        assertTrue(ConfigBiz.isUrlAllowed(SystemConst.blankUrl))
        assertTrue(ConfigBiz.isUrlAllowed("file:///android_asset/errorpage/error.html"))
        // directAllowed = true lets a URL through that the whitelist alone refuses.
        assertTrue(ConfigBiz.isUrlAllowed("https://notqq.com/", directAllowed = true))
    }

    /**
     * One recorded request: method, path with its raw query, body text, Content-Type, and the
     * X-Yqj-Service header.
     */
    private class Seen(val method: String, val uri: String, val body: String, val type: String?, val service: String?)

    @Test
    fun methodCodesPathParamsAndBodies() {
        val seen = LinkedBlockingQueue<Seen>()
        /**
         * Port 0 picks a free port; binding to loopback keeps the server local to the test.
         */
        val recorder = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        recorder.createContext("/") { ex ->
            seen.add(Seen(ex.requestMethod, ex.requestURI.rawPath + (ex.requestURI.rawQuery?.let { "?$it" } ?: ""),
                ex.requestBody.readBytes().decodeToString(), ex.requestHeaders.getFirst("Content-Type"),
                ex.requestHeaders.getFirst("X-Yqj-Service")))
            // Length -1 tells the JDK server there is no response body; the client only needs the
            // request to complete.
            ex.sendResponseHeaders(200, -1)
            ex.close()
        }
        recorder.start()
        try {
            // Only user_id and id are given as path parameters, so {other} stays in the path and
            // arrives percent-encoded.
            val url = "http://127.0.0.1:${recorder.address.port}/users/{user_id}/items/{id}/{other}"
            fun send(method: Int, json: String? = null): Seen {
                val b = HttpRequester.RequestBuilder(ctx, url).setMethod(method)
                    .setPathParams(listOf(NameValuePair("user_id", "u7"), NameValuePair("id", "42")))
                    .setParameters(listOf(NameValuePair("a", "1"), NameValuePair("b", "x y")))
                json?.let { b.setJsonBody(it).setService("payment") }
                b.execute()
                // Waits up to 5 s for the recorder; if nothing arrives, !! fails the test.
                return seen.poll(5, TimeUnit.SECONDS)!!
            }
            val path = "/users/u7/items/42/%7Bother%7D"

            val get = send(1)
            // GET (code 1) puts the parameters in the query with a space as '+', sends no body,
            // and defaults the service header to appapi.
            assertEquals(listOf("GET", "$path?a=1&b=x+y", "", "appapi"), listOf(get.method, get.uri, get.body, get.service))
            for ((code, name) in listOf(2 to "PUT", 3 to "POST", 4 to "DELETE", 5 to "PATCH")) {
                val s = send(code)
                // Codes 2 to 5 put the parameters in a form body with a space as %20 and leave the
                // query empty.
                assertEquals(listOf(name, path, "a=1&b=x%20y"), listOf(s.method, s.uri, s.body))
                assertTrue(s.type!!.startsWith("application/x-www-form-urlencoded"))
            }
            // With a JSON body the method changes: codes 1 and 5 are sent as POST, 2 stays PUT and
            // 4 stays DELETE. Every one carries the JSON as-is with the payment service header.
            for ((code, name) in listOf(1 to "POST", 2 to "PUT", 4 to "DELETE", 5 to "POST")) {
                val s = send(code, """{"k":1}""")
                assertEquals(listOf(name, path, """{"k":1}""", "payment"), listOf(s.method, s.uri, s.body, s.service))
                assertEquals("application/json; charset=utf-8", s.type)
            }
        } finally {
            // In finally so the port is released even when an assertion fails.
            recorder.stop(0)
        }
    }
}

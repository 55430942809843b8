/*
 * Edits the test server's config, adding a grayscale token and a whitelisted host, then launches
 * the app. It waits until ConfigBiz has loaded both values and checks that the token goes out as
 * the X-Yqj-Channel header. The token is written back after each test, so later tests see the
 * seeded value.
 */
package com.midero.homeschool.backend

import com.google.gson.JsonPrimitive
import com.midero.homeschool.TestServer
import com.midero.homeschool.launchApp
import com.midero.homeschool.main.biz.ConfigBiz
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    private val server = TestServer.start()
    /**
     * Changing this object changes what the server hands out, which is why restoreToken puts the
     * seed back.
     */
    private val grayscale = server.state().config().getAsJsonObject("grayscale")
    private val seedToken = grayscale.get("token").asString

    @After
    fun restoreToken() {
        grayscale.addProperty("token", seedToken)
    }

    @Test
    fun startLoadsWhitelistAndGrayscaleChannel() {
        // Values unique to this run, so a config loaded by an earlier start cannot satisfy the
        // wait below.
        val token = "gray-" + System.nanoTime()
        grayscale.addProperty("token", token)
        val host = "pages-${System.nanoTime()}.example"
        server.state().config().getAsJsonArray("urlWhiteList").add(JsonPrimitive(host))

        val main = launchApp()
        waitUntil { ConfigBiz.isUrlAllowed("https://$host/a") && ConfigBiz.getGrayscaleToken() == token }

        // The server's own base URL passes the whitelist without being added here.
        assertTrue(ConfigBiz.isUrlAllowed(server.baseUrl() + "/web/reading-month"))
        assertFalse(ConfigBiz.isUrlAllowed("https://pages.elsewhere.org/a"))
        assertEquals(token, HttpRequester.buildHeaders(main)["X-Yqj-Channel"])
    }
}

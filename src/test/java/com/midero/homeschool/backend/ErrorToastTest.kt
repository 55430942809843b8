/*
 * Drives requests from a bare BaseActivity against the test server and checks the toast text for
 * each kind of failure. The failures covered are an HTTP status from a downed service, a 403,
 * maintenance mode, business error codes from login and SMS, an error code inside a 200 body
 * delivered as a ResourceTask event, and a missing network. Each case sets a server switch and
 * sets it back before the next one. clearSwitches repeats the reset after the test, so the service
 * is up and maintenance is off even when an assertion fails midway.
 */
package com.midero.homeschool.backend

import android.content.Context
import android.net.ConnectivityManager
import chapter.ResourceTask
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.TestServer
import com.midero.homeschool.main.biz.ConfigBiz
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.waitUntil
import httpresult.HttpResponse
import net.yiqijiao.zxb.R
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** What BaseActivity's observer of each request shows for the failures the server can give. */
@RunWith(RobolectricTestRunner::class)
class ErrorToastTest {
    private val server = TestServer.start()
    private val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()

    @After
    fun clearSwitches() {
        // Runs after every test, so these switches are cleared even if the test stopped before its
        // own reset lines.
        server.state().maintenance(false)
        server.state().serviceDown("go-discovery", null)
    }

    /** Waits for the toast [expected] after [request]; a late toast of an earlier request may come first. */
    private fun assertToast(expected: String, request: () -> Unit) {
        // Clearing first means the latest toast cannot already hold the expected text from an
        // earlier step.
        ShadowToast.reset()
        request()
        waitUntil { ShadowToast.getTextOfLatestToast()?.toString() == expected }
    }

    private fun loadConfig() = ConfigBiz.reqServerConfig(activity)

    @Test
    fun eachFailureShowsItsText() {
        // Both statuses use the same resource string with the status filled in, so 404 and 502
        // expect different texts from one format.
        for (status in listOf(404, 502)) {
            server.state().serviceDown("go-discovery", status)
            assertToast(activity.getString(R.string.net_server_exception_code, status), ::loadConfig)
        }
        // A 403 is expected to show its own fixed text, not the generic server-code message.
        server.state().serviceDown("go-discovery", 403)
        assertToast("无VIP权限", ::loadConfig)
        server.state().serviceDown("go-discovery", null)

        server.state().maintenance(true)
        assertToast(activity.getString(R.string.net_server_exception_maintain), ::loadConfig)
        server.state().maintenance(false)

        val phone = freshPhone()
        // A fresh phone that never asked for a code, with a made-up code, so login fails with the
        // server's message.
        assertToast("验证码错误或已失效") { UserBiz.getInstance().codeLogin(activity, phone, "000000") {} }
        // A five-digit phone is refused and the error code 602 is expected inside the generic code
        // message.
        assertToast(activity.getString(R.string.net_server_exception_code, 602)) {
            UserBiz.getInstance().sendSmsCode(activity, "12345") {}
        }

        // The error code 615 sits inside a body whose HTTP status is 200, so the message comes
        // from the body, not the status.
        val body = """{"code":615,"message":"本书已下架"}""".toByteArray()
        val ok = HttpResponse().apply { code = 200; this.body = body }
        assertToast("本书已下架") { EventBusHelper.postEvent(ResourceTask(200, ok, "")) }

        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the request fails as a connection failure. This step is last
        // because nothing after it restores the network.
        shadowOf(cm).setActiveNetworkInfo(null)
        assertToast(activity.getString(R.string.net_fail_connect), ::loadConfig)
    }
}

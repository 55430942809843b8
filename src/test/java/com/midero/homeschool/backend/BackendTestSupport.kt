package com.midero.homeschool.backend

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.bean.UserInfo
import com.midero.homeschool.waitUntil
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import kotlin.random.Random

/** A phone number no other test has used. */
fun freshPhone(): String = "139" + Random.nextInt(10_000_000, 99_999_999)

/** Signs in as a user does with an SMS code: asks for the code, reads it from the server, logs in. */
fun logIn(phone: String = freshPhone()): UserInfo {
    val ctx: Context = RuntimeEnvironment.getApplication()
    var sent = false
    UserBiz.getInstance().sendSmsCode(ctx, phone) { sent = true }
    waitUntil { sent }
    var user: UserInfo? = null
    UserBiz.getInstance().codeLogin(ctx, phone, StubServer.lastSmsCode(phone)!!) { user = it }
    waitUntil { user != null && UserBiz.getInstance().isLoggedIn() }
    return user!!
}

fun logOut(activity: BaseActivity) {
    if (UserBiz.getInstance().isLoggedIn()) UserBiz.getInstance().loginOut(activity)
}

/** Waits until some activity has started [cls] (other starts in between are passed over) and returns its intent. */
fun awaitStarted(from: Activity, cls: Class<out Activity>): Intent =
    awaitStarted(from) { it.component?.className == cls.name }

fun awaitStarted(from: Activity, timeoutMs: Long = 10_000, wanted: (Intent) -> Boolean): Intent {
    var found: Intent? = null
    waitUntil(timeoutMs) {
        while (found == null) {
            val next = shadowOf(from).nextStartedActivity ?: break
            if (wanted(next)) found = next
        }
        found != null
    }
    return found!!
}

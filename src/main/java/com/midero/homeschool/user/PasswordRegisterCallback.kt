/*
 * Handles a password registration result. It passes the user to the completion callback, then, for
 * a non-null user, schedules a login report with a 500 delay.
 */
package com.midero.homeschool.user

import android.content.Context
import com.midero.homeschool.postDelayed2
import com.midero.homeschool.user.bean.UserInfo

internal class PasswordRegisterCallback(private val complete: (UserInfo?) -> Unit,
                                       private val ctx: Context,
                                       private val userBiz: UserBiz,
                                       private val phoneNumber: String) : Function1<UserInfo?, Unit> {
    override fun invoke(data: UserInfo?) {
        complete(data)
        if (data != null) {
            // Registration is reported with the "password" tag, the same one PasswordLoginCallback
            // uses.
            ctx.postDelayed2(
                    Runnable { userBiz.reportLogin(ctx, "password", phoneNumber, data.userId!!) }, 500)
        }
    }
}

/*
 * After a new password is set, forwards the user to the completion callback. When the user is
 * non-null, it also schedules a "password" login report with the phone number after a 500 delay.
 */
package com.midero.homeschool.user

import android.content.Context
import com.midero.homeschool.postDelayed2
import com.midero.homeschool.user.bean.UserInfo

internal class SetNewPasswordCallback(private val complete: (UserInfo?) -> Unit,
                                     private val ctx: Context, private val userBiz: UserBiz, private val phoneNumber: String)
    : Function1<UserInfo?, Unit> {

    override fun invoke(data: UserInfo?) {
        complete(data)
        if (data != null) {
            ctx.postDelayed2(
                    Runnable { userBiz.reportLogin(ctx, "password", phoneNumber, data.userId!!) }, 500)
        }
    }
}

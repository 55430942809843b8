/*
 * Wraps a password-login listener. The listener always gets the result first, and only a non-null
 * user triggers a delayed login report tagged "password" with the phone number.
 */
package com.midero.homeschool.user

import android.content.Context
import com.midero.homeschool.postDelayed2
import com.midero.homeschool.user.bean.UserInfo

internal class PasswordLoginCallback(private val result: ((UserInfo?) -> Unit),
                                    private val ctx: Context,
                                    private val userBiz: UserBiz,
                                    private val phoneNumber: String) : Function1<UserInfo?, Unit> {
    override fun invoke(data: UserInfo?) {
        result(data)
        if (data != null) {
            // data.userId must be non-null when the runnable runs, or the !! throws.
            ctx.postDelayed2(Runnable { userBiz.reportLogin(ctx, "password", phoneNumber, data.userId!!) }, 500)
        }
    }

}

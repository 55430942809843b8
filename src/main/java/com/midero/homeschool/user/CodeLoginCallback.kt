/*
 * Wraps a verification-code login listener. It forwards the result first and, only for a non-null
 * user, schedules a login report tagged "valid_code" with the phone number through postDelayed2
 * with a 500 delay.
 */
package com.midero.homeschool.user

import android.content.Context
import com.midero.homeschool.postDelayed2
import com.midero.homeschool.user.bean.UserInfo

internal class CodeLoginCallback(
        private val listener: ((UserInfo?) -> Unit),
        private val ctx: Context,
        private val userBiz: UserBiz,
        private val phoneNumber: String) : Function1<UserInfo?, Unit> {

    override fun invoke(data: UserInfo?) {
        listener(data)
        if (data != null) {
            ctx.postDelayed2(Runnable {
                // userId must be non-null when this runs, or the !! throws.
                userBiz.reportLogin(ctx, "valid_code", phoneNumber, data.userId!!)
            }, 500)
        }
    }
}

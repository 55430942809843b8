/*
 * Wraps a third-party login listener. The listener gets the result first, and for a non-null user
 * a login report tagged by login type is scheduled through postDelayed2 with a 500 delay.
 */
package com.midero.homeschool.user

import android.content.Context
import com.midero.homeschool.postDelayed2
import com.midero.homeschool.user.bean.UserInfo

internal class LoginTypeCallback(private val complete: (UserInfo?) -> Unit,
                                private val loginType: Int,
                                private val ctx: Context,
                                private val userBiz: UserBiz) : Function1<UserInfo?, Unit> {
    override fun invoke(data: UserInfo?) {
        complete(data)
        // Maps loginType to the report tag: 1 gives "qq", 2 gives "wx", and 0 or any other value,
        // such as 5, gives an empty tag.
        val type = when (loginType) {
            0 -> {
                ""
            }
            1 -> {
                "qq"
            }
            2 -> {
                "wx"
            }
            else -> {
                ""
            }
        }
        if (data != null) {
            // The phone argument is empty because this callback holds no phone number; userId must
            // be non-null.
            ctx.postDelayed2(Runnable { userBiz.reportLogin(ctx, type, "", data.userId!!) }, 500)
        }
    }
}

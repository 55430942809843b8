/*
 * Resets the given user's grade to 0 on the server and returns whether the request succeeded.
 * ui.userId must be non-null.
 */
package com.midero.homeschool.user

import android.content.Context
import com.midero.homeschool.user.bean.UserInfo

internal class ResetGradeAction(private val ctx: Context, private val ui: UserInfo) : Function0<Boolean> {
    override fun invoke(): Boolean {
        return UserBiz.requestGradeUpdate(ctx, ui.userId!!, 0).isSuccess
    }
}

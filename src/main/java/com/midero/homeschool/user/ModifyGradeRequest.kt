/*
 * Sends a grade change for the current user and returns the parsed server result. With no current
 * user, an empty user id is sent.
 */
package com.midero.homeschool.user

import android.content.Context
import com.midero.homeschool.util.net.NetResultEntity

internal class ModifyGradeRequest(private val ctx: Context, private val userBiz: UserBiz, private val grade: Int)
    : Function0<NetResultEntity> {
    override fun invoke(): NetResultEntity {
        return UserBiz.requestGradeUpdate(ctx, userBiz.getCurrentUserInfo()?.userId ?: "", grade)
    }
}

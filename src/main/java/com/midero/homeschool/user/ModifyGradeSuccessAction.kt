/*
 * Runs after a grade change, syncing the given user's grade info through UserBiz and then
 * notifying the listener, in that order.
 */
package com.midero.homeschool.user

import android.content.Context
import com.midero.homeschool.user.bean.UserInfo

internal class ModifyGradeSuccessAction(
        private val userBiz: UserBiz, private val ctx: Context, private val ui: UserInfo,
        private val listener: () -> Unit) : Function0<Unit> {
    override fun invoke() {
        userBiz.syncGradeInfo(ctx, ui)
        listener()
    }
}

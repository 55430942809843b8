/*
 * Posts a save, through UserBiz.post, of the user held in the shared reference. It chains
 * UserDataSyncCallback into that save so the caller's result and a grade sync follow it.
 */
package com.midero.homeschool.user

import android.content.Context
import com.midero.homeschool.user.bean.UserInfo
import kotlin.jvm.internal.Ref

internal class UserDataRequestAction(
        private val userBiz: UserBiz,
        private val ctx: Context,
        private val ui: Ref.ObjectRef<UserInfo>,
        private val result: ((UserInfo?) -> Unit)?) : Function0<Unit> {

    override fun invoke() {
        userBiz.post(ctx, Runnable { saveUserData(userBiz, ctx, ui, result) })
    }

    private fun saveUserData(userBiz: UserBiz,
                             ctx: Context, ui: Ref.ObjectRef<UserInfo>, result: ((UserInfo?) -> Unit)?) {
        // ui.element is read only when the posted runnable runs, not when this action is invoked.
        userBiz.saveUserInfo(ctx, ui.element, UserDataSyncCallback(result, ui, userBiz, ctx))
    }
}

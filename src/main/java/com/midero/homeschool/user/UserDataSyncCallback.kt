/*
 * Serves as the callback given to UserBiz.saveUserInfo. It hands the saved user to the optional
 * result callback, then syncs that user's grade info.
 */
package com.midero.homeschool.user

import android.content.Context
import com.midero.homeschool.user.bean.UserInfo
import kotlin.jvm.internal.Ref

internal class UserDataSyncCallback(private val result: ((UserInfo?) -> Unit)?,
                                   private val ui: Ref.ObjectRef<UserInfo>,
                                   private val userBiz: UserBiz,
                                   private val ctx: Context) : Function0<Unit> {
    override fun invoke() {
        // A null result skips the notification, but the grade sync still runs.
        result?.invoke(ui.element)
        userBiz.syncGradeInfo(ctx, ui.element)
    }
}

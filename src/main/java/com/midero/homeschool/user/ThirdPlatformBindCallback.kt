/*
 * Forwards the result of binding a third-party platform account. For a non-null user, it then
 * posts a delayed login report tagged from the shared type reference.
 */
package com.midero.homeschool.user

import com.midero.homeschool.BaseActivity
import com.midero.homeschool.postDelayed2
import com.midero.homeschool.user.bean.UserInfo
import kotlin.jvm.internal.Ref

internal class ThirdPlatformBindCallback(
        private val result: ((UserInfo?) -> Unit),
        private val activity: BaseActivity,
        private val userBiz: UserBiz,
        private val type: Ref.ObjectRef<String>) : Function1<UserInfo?, Unit> {
    override fun invoke(data: UserInfo?) {
        result(data)
        if (data != null) {
            activity.postDelayed2(Runnable {
                // type.element is read when the runnable runs, so the reference's value at that
                // moment is what gets reported.
                userBiz.reportLogin(activity, type.element, "", data.userId!!)
            }, 500)
        }
    }

}

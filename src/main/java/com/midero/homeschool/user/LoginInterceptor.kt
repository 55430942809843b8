package com.midero.homeschool.user

import android.content.Context
import com.alibaba.android.arouter.exception.HandlerException
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Interceptor
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor
import com.alibaba.android.arouter.launcher.ARouter

/**
 * A screen of the "needLogin" route group opened while logged out goes to login instead; login
 * opens it afterwards when the caller put NEED_TO_TARGET_UI_AFTER_LOGIN in its extras.
 */
@Interceptor(priority = 1, name = "needLogin")
class LoginInterceptor : IInterceptor {
    override fun init(context: Context) {
    }

    override fun process(postcard: Postcard, callback: InterceptorCallback) {
        if (postcard.group != "needLogin" || UserBiz.getInstance().isLoggedIn()) {
            callback.onContinue(postcard)
            return
        }
        callback.onInterrupt(HandlerException("login needed for ${postcard.path}"))
        ARouter.getInstance().build("/me/login").with(postcard.extras)
            .withString("AROUTE_PATH", postcard.path).navigation()
    }
}

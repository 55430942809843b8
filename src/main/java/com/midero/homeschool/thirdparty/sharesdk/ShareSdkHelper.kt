/*
 * Runs a ShareSDK authorization and returns the platform's exported account data as a credential
 * string. authorize clears any stored account, installs an AuthListener, calls SSOSetting(false)
 * and then showUser. The listener turns the outcome into onComplete, or into onError with a
 * localized message. A null platform does nothing and invokes no callback.
 */
package com.midero.homeschool.thirdparty.sharesdk

import android.content.Context
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.tencent.qq.QQ
import com.midero.homeschool.R
import java.util.HashMap

object ShareSdkHelper {
    fun authorize(ctx: Context, platform: Platform?, onComplete: ((Platform?, String, HashMap<String, Any>?) -> Unit), onError: ((String) -> Unit)) {
        platform?.let {
            //先移除账号
            it.removeAccount(true)
            //设置回调
            it.platformActionListener = AuthListener(onComplete, onError, ctx)
            it.SSOSetting(false)
            //执行授权，通过回调获取授权成功后数据
            it.showUser(null)
        }
    }

    class AuthListener(private val onSuccess: ((Platform?, String, HashMap<String, Any>?) -> Unit),
                       private val onFailure: ((String) -> Unit),
                       private val context: Context) : PlatformActionListener {
        override fun onCancel(platform: Platform?, action: Int) {
            onFailure.invoke(context.getString(R.string.sdk_authorize_cancel_str))
        }

        /**
         * The credential is the platform database's exported data; when it is null, the failure
         * message is sent instead. The account is removed afterwards either way, so the next
         * authorization starts from a clean state.
         */
        override fun onComplete(platform: Platform?, action: Int, data: HashMap<String, Any>?) {
            var credential: String? = platform?.db?.exportData()
            if (credential != null) {
                onSuccess.invoke(platform, credential, data)
            } else {
                onFailure.invoke(context.getString(R.string.sdk_authorize_fail_str))
            }
            platform?.removeAccount(true)
        }

        /**
         * Cancel and error both reach onFailure with a message string only; the throwable is not
         * passed on.
         */
        override fun onError(platform: Platform?, action: Int, cause: Throwable?) {
            onFailure.invoke(context.getString(R.string.sdk_authorize_fail_str))
        }
    }

    /**
     * Returns the ShareSDK platform registered under QQ.NAME, suitable as the platform argument to
     * authorize.
     */
    fun qqPlatform(): Platform {
        return ShareSDK.getPlatform(QQ.NAME)
    }
}

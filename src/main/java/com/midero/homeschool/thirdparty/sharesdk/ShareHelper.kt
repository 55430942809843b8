/*
 * Turns a ShareContent into ShareSDK share parameters and starts a share on the named platform.
 * share only acts for QQ: it builds the parameters, fills in a fallback image URL, then hands them
 * to shareToPlatform. shareToPlatform attaches a listener to the platform object before calling
 * share on it. If the caller gives no listener, only errors reach the user, through
 * showShareError.
 */
package com.midero.homeschool.thirdparty.sharesdk

import android.content.Context

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qq.QQClientNotExistException

import com.midero.homeschool.R
import com.midero.homeschool.util.showToast
import com.mob.MobSDK

object ShareHelper {

    /**
     * Copies only the non-empty text fields and a non-null bitmap, so unset values stay at the
     * SDK's defaults; the share type is always a web page.
     */
    private fun buildShareParams(shareContent: ShareContent): Platform.ShareParams {
        val shareParams = Platform.ShareParams()
        if (!shareContent.title.isNullOrEmpty()) {
            shareParams.title = shareContent.title
        }
        if (!shareContent.text.isNullOrEmpty()) {
            shareParams.text = shareContent.text
        }
        if (!shareContent.imageUrl.isNullOrEmpty()) {
            shareParams.imageUrl = shareContent.imageUrl
        }
        if (shareContent.imageData != null) {
            shareParams.imageData = shareContent.imageData
        }
        // titleUrl is passed on only when the target is QQ.
        if (QQ.NAME == shareContent.platform) {
            if (!shareContent.titleUrl.isNullOrEmpty()) {
                shareParams.titleUrl = shareContent.titleUrl
            }
        }
        shareParams.shareType = Platform.SHARE_WEBPAGE
        return shareParams
    }

    private fun shareToPlatform(
        context: Context,
        platform: String,
        params: Platform.ShareParams,
        listener: EmptyActionListener?
    ) {
        // The listener must be set on the platform object before share is called so that callbacks
        // from this share reach it.
        var platformActionListener: PlatformActionListener? = listener
        if (platformActionListener == null) {
            // Without a caller listener, only report errors to the user
            platformActionListener = object : EmptyActionListener() {
                // Cancel and completion stay silent; an error with a null throwable shows no
                // toast.
                override fun onError(platform: Platform?, action: Int, throwable: Throwable?) {
                    throwable?.also { showShareError(context, throwable) }
                }
            }
        }
        val weixin = ShareSDK.getPlatform(platform)
        weixin.platformActionListener = platformActionListener

        weixin.share(params)
    }

    fun share(ctx: Context, shareContent: ShareContent, listener: EmptyActionListener? = null) {
        // For any other platform name this method does nothing and no listener is called.
        if (QQ.NAME == shareContent.platform) {
            val params = buildShareParams(shareContent)
            // Gives QQ shares an image URL when the content had none.
            if (params.imageUrl.isNullOrEmpty()) {
                params.imageUrl = "http://cdn.example/share-logo.png"
            }
            shareToPlatform(ctx, shareContent.platform, params, listener)
        }
    }


    /**
     * Implements every PlatformActionListener callback as a no-op, so callers override only the
     * ones they need.
     */
    open class EmptyActionListener : PlatformActionListener {
        override fun onCancel(platform: Platform?, action: Int) {
        }

        override fun onComplete(platform: Platform?, action: Int, data: HashMap<String, Any>?) {
        }

        override fun onError(platform: Platform?, action: Int, throwable: Throwable?) {
        }
    }

    /**
     * A missing QQ client gets its own message; every other error shows the generic share-failure
     * text.
     */
    fun showShareError(ctx: Context, throwable:Throwable){
        if (throwable is QQClientNotExistException) {
            ctx.showToast(
                ctx.getString(R.string.qq_not_install_tips2)
            )
        } else {
            ctx.showToast(ctx.getString(R.string.share_fail_str))
        }
    }

    /**
     * Reports a granted result with no callback to MobSDK.
     */
    fun submitPolicyGrant() {
        MobSDK.submitPolicyGrantResult(true, null)
    }
}

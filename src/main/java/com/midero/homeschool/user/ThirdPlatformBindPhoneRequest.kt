/*
 * Builds and sends a request that binds a phone number to a third-party platform account. The JSON
 * body combines the platform type from the shared reference, the platform user's union and open
 * ids, nickname and avatar, and the phone with its verification code. The request goes to the
 * "usercenter" service, and the result is parsed into a NetResultEntity.
 */
package com.midero.homeschool.user

import com.google.gson.JsonObject
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.thirdparty.sharesdk.PlatformUserInfo
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import kotlin.jvm.internal.Ref

/**
 * 手机号绑定第三方平台账号请求
 */
internal class ThirdPlatformBindPhoneRequest(private val type: Ref.ObjectRef<String>,
                                            private val platUserInfo: PlatformUserInfo,
                                            private val phone: String,
                                            private val phoneCode: String,
                                            private val activity: BaseActivity) : Function0<NetResultEntity> {

    override fun invoke(): NetResultEntity {
        val requestParam = JsonObject().apply {
            // type.element is read at invoke time, so it carries whatever value the shared
            // reference holds at that moment.
            addProperty("type", type.element)
            addProperty("unionid", platUserInfo.unionId)
            addProperty("openid", platUserInfo.openId)
            addProperty("nickname", platUserInfo.nickname)
            addProperty("head_image", platUserInfo.headImage)
            addProperty("phone", phone)
            addProperty("code", phoneCode)
        }
        // On code 601, BindPhoneResponseCheck throws RxErrorThrowable, so parse only ever receives
        // responses with other codes.
        return NetResultEntity.parse(HttpRequester.RequestBuilder(this.activity, AppConfig.thirdPlatformBindPhoneUrl())
                .setService("usercenter")
                .setMethod(3)
                .setJsonBody(requestParam.toString()).execute(BindPhoneResponseCheck()))
    }
}

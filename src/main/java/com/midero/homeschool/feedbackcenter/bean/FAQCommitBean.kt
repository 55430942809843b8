/*
 * Builds the body of a feedback submission. The private constructor leaves generate as the only
 * way to create one. generate fills in a device description and, when a current user exists, the
 * account fields. Every other field stays null until it is set.
 */
package com.midero.homeschool.feedbackcenter.bean

import android.content.Context
import com.midero.homeschool.user.UserBiz
import helper.ClipboardHelper

class FAQCommitBean private constructor(){
    var input_type :String? = null
    var product_id :String? = null
    var product_name :String? = null
    var input_contact:String? = null
    var input_image :String? = null
    var input_text:String? = null
    var label_id:String? = null
    var account:String? = null
    var account_id:String? = null
    var device:String? = null
    var metadata:String? = null
    var input_image_key:String? = null
    var cell_name:String? = null
    var topic_id:String? = null
    var topic_number:String? = null
    companion object{
        fun generate(ctx: Context): FAQCommitBean {
            val commitBody = FAQCommitBean()
            // Yields android/<os version>/<model>-<app version>-<brand>. Slashes are stripped from
            // model and brand, so only the format's own slashes separate the parts.
            commitBody.device = with(ClipboardHelper){
                "android/${getAndroidVersion(ctx)}/${getDeviceModel().replace("/", "")}" +
                    "-${getAppVersion()}-${getDeviceBrand().replace("/", "")}"
            }
            val userInfo = UserBiz.getInstance().getCurrentUserInfo()
            // With no current user, account and account_id stay null.
            if(userInfo != null){
                commitBody.account = userInfo.phone
                commitBody.account_id = userInfo.userId
            }
            return commitBody
        }
    }
}

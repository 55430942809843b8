/*
 * Builds the base data passed to web pages as JSON: a device user agent, login state and grade,
 * and for logged-in users their session id, token, user info and parent lock state. The private
 * constructor leaves generate as the only way to make one; it reads the user from UserBiz and the
 * lock from ParentLockViewModel's live data.
 */
package com.midero.homeschool.main.bean

import android.content.Context
import androidx.annotation.Keep
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.midero.homeschool.main.webengine.H5Json
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.viewmodel.ParentLockViewModel
import com.midero.homeschool.util.DeviceInfo
import com.midero.toolkit.util.toJsonElement

@Keep
class WebBaseData private constructor() {

    @SerializedName("session_id")
    var sessionId: String? = null

    @SerializedName("jwt")
    var jwt: String? = null

    @SerializedName("grade")
    var grade:Int = 0

    @SerializedName("user_agent")
    var userAgent: JsonElement? = null
    @SerializedName("is_login")
    var isLogin:Boolean = false

    @SerializedName("user")
    var user: JsonElement? = null

    //-1 when no lock applies, otherwise 1 if the user has checked it and 0 if not
    @SerializedName("lock")
    var parentLock:Int = -1

    companion object{
        @JvmStatic
        fun generate(context: Context):WebBaseData{
            val data = WebBaseData()
            val userHelper = UserBiz.getInstance()
            val userAgent = getH5UserAgent(context)
            data.userAgent = userAgent

            val userInfo = userHelper.getCurrentUserInfo()
            val grade = userHelper.getGrade(context)
            // Grade is set on both branches; a logged-out user keeps a null session, jwt and user,
            // and a lock of -1.
            if (userInfo == null) {
                data.isLogin = false
                data.grade = grade
            }else{
                data.isLogin = true
                data.sessionId = userHelper.getSessionId()
                data.jwt = userHelper.getJwtToken()
                data.grade = grade
                data.user = userInfo.toJsonElement(true)
                // Reads the live data's current value once, so a lock that has not loaded yet
                // counts as no lock.
                val parentLock = ParentLockViewModel.lockLiveData.value
                if(parentLock == null || -1 == parentLock.lockStatus){
                    data.parentLock = -1
                }else{
                    data.parentLock = if (parentLock.userHasChecked) 1 else 0
                }
            }

            return data
        }

        @JvmStatic
        fun getH5UserAgent(context: Context): JsonObject? {
            val jsonData = H5Json()
            jsonData.putString("system", "android")
            jsonData.putString("system_version", DeviceInfo.getSystemVersion())
            jsonData.putString("model_version", DeviceInfo.getModelVersion())
            jsonData.putString("app_version", DeviceInfo.getAppVersion(context))
            jsonData.putString("use_flavor_name", "zxb")
            return jsonData.jsonObjectData
        }
    }
}

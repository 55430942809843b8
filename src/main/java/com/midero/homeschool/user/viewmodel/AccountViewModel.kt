/*
 * Handles account-settings actions: changing phone or password, binding a phone, and binding or
 * unbinding QQ and WeChat. Each action calls UserBiz or sends an HTTP request, then reports back
 * through the activity's loading dialog, toasts and back navigation. Bind and unbind outcomes are
 * posted to netResult. bindFlow and bindType record whether the latest operation was a bind and
 * which platform it targets, so observers can read netResult in context. QQ binding runs bindQQ,
 * then authorize, then stores the export data in openId, then bindThirdPlat. WeChat binding gets a
 * temp code from WxHelper and submits it on a background Rx task.
 */
package com.midero.homeschool.user.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.main.ui.view.CustomDialog2
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.thirdparty.WxHelper
import com.midero.homeschool.thirdparty.sharesdk.PlatformUserInfo
import com.midero.homeschool.thirdparty.sharesdk.ShareSdkHelper
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.homeschool.util.showToast
import com.midero.homeschool.util.showToastRes
import com.midero.toolkit.thirdparty.reactivex.RxErrorThrowable
import com.midero.toolkit.thirdparty.reactivex.RxHelper
import com.midero.toolkit.thirdparty.reactivex.RxObserver
import com.midero.toolkit.util.JsonHelper
import httpresult.HttpResponse

class AccountViewModel(application: Application): AndroidViewModel(application) {

    val netResult = MutableLiveData<NetResultEntity>()
    /**
     * 1 means QQ and 2 means WeChat, matching the values passed to unBindThirdPlatform and set by
     * bindQQ and bindWeChat.
     */
    var bindType: Int = 0
        private set
    var bindFlow = true
        private set
    /**
     * Holds JSON export data from QQ authorization rather than a bare id; bindThirdPlat parses it
     * as PlatformUserInfo.
     */
    var openId: String = ""

    private fun authorize(activity: BaseActivity){
        val platform = ShareSdkHelper.qqPlatform()
        activity.showLoadingDialog()
        // On success the loading dialog stays open and bindThirdPlat closes it later, with
        // isReLoginBind false. On failure the dialog is closed and the error is shown as a toast.
        ShareSdkHelper.authorize(activity, platform, {platform, exportData, map ->
            openId = exportData
            bindThirdPlat(activity, false)
        },{
            activity.dismissLoadingDialog()
            activity.showToast(it)
        })
    }

    fun setAccountLabel(name: String){}

    fun modifyPhone(act: BaseActivity, phone: String, code: String){
        // This method only dismisses the loading dialog and never shows it. A null or unsuccessful
        // result leaves the user on the screen without a toast.
        UserBiz.getInstance().modifyPhone(act, phone, code, {result ->
            act.dismissLoadingDialog()
            if (result != null && result.isSuccess){
                act.showToastRes(R.string.modify_succeed)
                act.handleBack()
            }
        })
    }

    fun modifyPassword(act: BaseActivity, password: String, code: String){
        UserBiz.getInstance().modifyPassword(act, password, code, {result ->
            act.dismissLoadingDialog()
            if (result != null && result.isSuccess){
                act.showToastRes(R.string.modify_succeed)
                act.handleBack()
            }
        })
    }

    /**
     * The callback does not inspect result, so the success toast and back navigation follow
     * whenever the callback runs.
     */
    fun bindPhone(act: BaseActivity, phone: String, password: String, code: String){
        UserBiz.getInstance().bindPhone(act, phone, password, code, {result ->
            act.showToastRes(R.string.bind_success)
            act.handleBack()
        })
    }

    fun unBindWeChat(act: BaseActivity, complete:()->Unit){
        // Marks the next netResult value as an unbind; bindType is left as it was.
        bindFlow = false
        UserBiz.getInstance().unBindThirdPlatform(act, 2, {result ->
            act.dismissLoadingDialog()
            netResult.value = result
            complete.invoke()
        })
    }

    fun unBindQQ(act: BaseActivity, complete:()->Unit){
        bindFlow = false
        UserBiz.getInstance().unBindThirdPlatform(act, 1, {result ->
            act.dismissLoadingDialog()
            netResult.value = result
            complete.invoke()
        })
        // This runs after unBindThirdPlatform returns rather than inside its callback, so it does
        // not depend on the unbind result.
        ShareSdkHelper.qqPlatform().removeAccount(true)
    }

    fun bindWeChat(activity: BaseActivity){
        bindFlow = true
        bindType = 2
        activity.showLoadingDialog()

        // Takes a WeChat temp code, posts it with the app id to the WeChat bind URL on the
        // usercenter service, and delivers the parsed result to netResult on success.
        val bindFunc = { code: String ->
            val workFunc = {
                val body = JsonObject()
                body.addProperty("appid", "YOUR_WECHAT_APP_ID")
                body.addProperty("tempCode", code)
                val response = HttpRequester.RequestBuilder(activity, AppConfig.wxBindCodeUrl())
                        .setService("usercenter")
                        .setMethod(2)
                        .setJsonBody(body.toString())
                        .execute(object : HttpRequester.ResponseHandler() {
                            override fun handleResponse(response: HttpResponse): Boolean {
                                // Throwing here for code 601 is what routes that case into the
                                // RxObserver error callback below.
                                val result = NetResultEntity.parse(response)
                                // Code 601: the account cannot be bound, reported through the observer's error path
                                if (601 == result.code){
                                    throw RxErrorThrowable(result.errorMessage)
                                }
                                return false
                            }
                        })
                NetResultEntity.parse(response)
            }
            RxHelper.execute(workFunc, RxObserver<NetResultEntity?>({result ->
                activity.dismissLoadingDialog()
                netResult.value = result
            }, {
                activity.dismissLoadingDialog()
                // Only RxErrorThrowable, the 601 case, gets a dialog; any other error just closes
                // the loading dialog.
                if (it is RxErrorThrowable) {
                    CustomDialog2.showSingleButtonDialog(activity, "无法绑定", it.message ?: "", activity.getString(R.string.know)){dialog, _ -> }
                }
            }))
        }

        val wxHelper= WxHelper(activity)
        wxHelper.requestAuth { code ->
            if (code.isEmpty()){
                activity.dismissLoadingDialog()
                activity.showToast("授权失败")
            }else{
                bindFunc.invoke(code)
            }
        }
    }


    fun bindQQ(act: BaseActivity){
        bindFlow = true
        bindType = 1
        authorize(act)
    }

    fun bindThirdPlat(act: BaseActivity, isReLoginBind: Boolean){
        // If openId does not parse, the loading dialog is closed and nothing more happens.
        // Otherwise the bind uses the current bindType, e.g. 1 after bindQQ, and the result goes
        // to netResult.
        JsonHelper.fromJsonString(PlatformUserInfo::class.java, openId).also { if (it == null) act.dismissLoadingDialog() }?.let {
            UserBiz.getInstance().bindThirdPlatform(act, bindType, it, isReLoginBind){ result ->
                act.dismissLoadingDialog()
                netResult.value = result
            }
        }
    }
}

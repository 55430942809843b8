/*
 * Drives the login screens: it holds the account being entered, runs each login, registration,
 * password and WeChat request through UserBiz, and tells the hosting screen which window to show
 * next through one integer callback. A screen registers setWindowEvent, sets account and calls
 * continueByPhone, and the window type passed back decides which show method it calls next.
 * Fragment instances are cached in fields guarded by lock, so returning to a screen reuses the
 * same fragment until clearFragments drops them.
 */
package com.midero.homeschool.user.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import chapter.LoginSuccessEvent
import com.google.gson.JsonObject
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.thirdparty.WxHelper
import com.midero.homeschool.thirdparty.sharesdk.PlatformUserInfo
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.bean.UserInfo
import com.midero.homeschool.user.ui.activity.LoginActivity
import com.midero.homeschool.user.ui.fragment.AccountForgetPwdFragment
import com.midero.homeschool.user.ui.fragment.AccountLoginCodeFragment
import com.midero.homeschool.user.ui.fragment.AccountLoginPwdFragment
import com.midero.homeschool.user.ui.fragment.AccountRegistFragment
import com.midero.homeschool.user.ui.fragment.AccountSetPwdFragment
import com.midero.homeschool.user.ui.fragment.PhoneLoginFragment
import com.midero.homeschool.user.ui.fragment.ThirdPlatformAddPhoneFragment
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.homeschool.util.showToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginViewModel(app: Application) : AndroidViewModel(app) {
    private var phoneLoginFragment: PhoneLoginFragment? = null
    private var registFragment: AccountRegistFragment? = null
    private var loginCodeFragment: AccountLoginCodeFragment? = null
    private var loginPwdFragment: AccountLoginPwdFragment? = null
    private var forgetPwdFragment: AccountForgetPwdFragment? = null
    private var setPwdFragment: AccountSetPwdFragment? = null
    /**
     * Phone number or account shared by continueByPhone and the login, register and password
     * methods; it must be assigned before any of them runs, since none takes it as a parameter.
     */
    var account = ""
    /**
     * Third-party platform login data; while this is null, bindPhone answers null without sending
     * a request.
     */
    private var shareSdkHelper: PlatformUserInfo? = null
    /**
     * Platform type passed along with the login data to thirdPlatformLoginBindPhone.
     */
    private var loginType = 0

    /**
     * 窗口切换事件回调，参数为窗口类型
     */
    private var windowEventCallback: ((Int) -> Unit)? = null
    /**
     * Guards the cached fragment fields so that a check-then-create in a show method and
     * clearFragments cannot interleave.
     */
    private val lock = Any()

    companion object {}

    override fun onCleared() {
        super.onCleared()
    }

    /**
     * Drops the cached account fragments so the next show call for each builds a new instance;
     * phoneLoginFragment is kept.
     */
    fun clearFragments() {
        synchronized(lock) {
            registFragment = null
            loginCodeFragment = null
            loginPwdFragment = null
            forgetPwdFragment = null
            setPwdFragment = null
        }
    }

    /**
     * Shows a loading dialog, asks WeChat for an auth code, exchanges it with the server and, on
     * success, posts a sticky LoginSuccessEvent and finishes act.
     */
    fun wechatLogin(act: BaseActivity) {
        act.showLoadingDialog()
        fun wxLoginFunc(code: String) {
            // The coroutine starts on Main, while the blocking request runs on IO inside
            // withContext and its parsed NetResultEntity comes back to Main for handleUserData.
            viewModelScope.launch(Dispatchers.Main) {
                val entity = withContext(Dispatchers.IO) {
                    val data = JsonObject()
                    data.addProperty("tempCode", code)
                    val url = "${AppConfig.instance.serverUrl}?appid=YOUR_WX_APP_ID"
                    NetResultEntity.parse(
                        HttpRequester.RequestBuilder(act, url)
                            .setService("usercenter")
                            .setMethod(3)
                            .setJsonBody(data.toString())
                            .execute()
                    )
                }

                UserBiz.getInstance().handleUserData(act, entity, 2) { userInfo: UserInfo? ->
                    act.handler.post {
                        act.dismissLoadingDialog()
                        if (userInfo != null) {
                            // Sticky, so subscribers that register after act finishes still
                            // receive the login event.
                            EventBusHelper.instance.postStickyEvent(LoginSuccessEvent())
                            act.finish()
                        } else {
                            act.showToast("登录失败")
                        }
                    }
                }

            }
        }

        val wxHelper = WxHelper(act)
        // An empty code ends the flow here: the dialog is closed and the failure toast shown, with
        // no server request.
        wxHelper.requestAuth { code ->
            if (code.isEmpty()) {
                act.dismissLoadingDialog()
                act.showToast("登录失败")
            } else {
                wxLoginFunc(code)
            }
        }
    }

    /**
     * Only one callback is kept; a later call replaces the earlier one.
     */
    fun setWindowEvent(windowEvent: (Int) -> Unit) {
        windowEventCallback = windowEvent
    }

    /**
     * Does nothing when no callback is registered.
     */
    fun invokeWindowEvent(windowType: Int) {
        windowEventCallback?.invoke(windowType)
    }

    /**
     * Sends an SMS code to account and routes by the response. complete runs first on every
     * response; then window 3 is raised for a new user, 5 for an existing user with a password and
     * 4 for one without. For example, data {new_user: false, password: true} gives
     * invokeWindowEvent(5). A null, failed or data-less result raises no window.
     */
    fun continueByPhone(complete: () -> Unit) {
        UserBiz.getInstance().sendSmsCode(getApplication(), account) { result ->
            complete()
            if (result != null && result.isSuccess && result.data != null) {
                val data = result.data!!.asJsonObject
                val isNewUser = data["new_user"].asBoolean
                if (isNewUser) {
                    // 新用户
                    invokeWindowEvent(3)
                } else {
                    val hasPwd = data["password"].asBoolean
                    if (hasPwd) {
                        invokeWindowEvent(5)
                    } else {
                        invokeWindowEvent(4)
                    }
                }
            }
        }
    }

    /**
     * This and the next three wrappers pass account plus the entered values to UserBiz and forward
     * its UserInfo, which may be null, to complete when one is given.
     */
    fun pwdLogin(pwd: String, complete: ((UserInfo?) -> Unit)?) {
        UserBiz.getInstance().pwdLogin(getApplication(), account, pwd) { complete?.invoke(it) }
    }

    fun codeLogin(code: String, complete: ((UserInfo?) -> Unit)?) {
        UserBiz.getInstance().codeLogin(getApplication(), account, code) { complete?.invoke(it) }
    }

    fun regist(code: String, pwd: String, complete: ((UserInfo?) -> Unit)?) {
        UserBiz.getInstance().pwdRegist(getApplication(), account, code, pwd) { complete?.invoke(it) }
    }

    fun setPassword(code: String, pwd: String, complete: ((UserInfo?) -> Unit)?) {
        UserBiz.getInstance().setNewPwd(getApplication(), account, code, pwd) { complete?.invoke(it) }
    }

    fun bindPhone(
        act: BaseActivity,
        phone: String,
        phoneCode: String,
        complete: (UserInfo?) -> Unit
    ) {
        // Copied into a local val so the null check smart-casts for the call below.
        val loginData = shareSdkHelper
        if (loginData == null) {
            complete(null)
        } else {
            UserBiz.getInstance()
                .thirdPlatformLoginBindPhone(act, loginType, loginData, phone, phoneCode, complete)
        }
    }

    /**
     * 进入手机登陆界面
     */
    fun showPhoneLoginFragment(activity: LoginActivity) {
        // Reuses the cached fragment when present, otherwise creates and caches one, then switches
        // to it; the show methods below follow the same pattern.
        synchronized(lock) {
            val fragment = phoneLoginFragment ?: PhoneLoginFragment()
            phoneLoginFragment = fragment
            activity.switchFragment(fragment)
        }
    }

    fun showLoginCodeFragment(activity: LoginActivity) {
        synchronized(lock) {
            val fragment = loginCodeFragment ?: AccountLoginCodeFragment()
            loginCodeFragment = fragment
            activity.switchFragment(fragment)
        }
    }

    /**
     * 进入密码登陆界面
     */
    fun showLoginPwdFragment(activity: LoginActivity) {
        synchronized(lock) {
            val fragment = loginPwdFragment ?: AccountLoginPwdFragment()
            loginPwdFragment = fragment
            activity.switchFragment(fragment)
        }
    }

    /**
     * 进入注册界面
     */
    fun showRegistFragment(activity: LoginActivity) {
        synchronized(lock) {
            val fragment = registFragment ?: AccountRegistFragment()
            registFragment = fragment
            activity.switchFragment(fragment)
        }
    }

    /**
     * 进入设置密码界面
     */
    fun showSetPwdFragment(activity: LoginActivity) {
        synchronized(lock) {
            val fragment = setPwdFragment ?: AccountSetPwdFragment()
            setPwdFragment = fragment
            activity.switchFragment(fragment)
        }
    }

    /**
     * 进入忘记密码界面
     */
    fun showForgetPwdFragment(activity: LoginActivity) {
        synchronized(lock) {
            val fragment = forgetPwdFragment ?: AccountForgetPwdFragment()
            forgetPwdFragment = fragment
            activity.switchFragment(fragment)
        }
    }

    /**
     * Not cached: each call creates a new fragment.
     */
    fun showThirdPlatformAddPhoneFragment(activity: LoginActivity) {
        synchronized(lock) {
            val fragment = ThirdPlatformAddPhoneFragment()
            activity.switchFragment(fragment)
        }
    }
}

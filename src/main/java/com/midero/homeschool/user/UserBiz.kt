/*
 * Keeps the signed-in user's session ID, JWT, cached profile and VIP status, and wraps the account
 * HTTP calls: login, registration, binding, profile edits, grade changes and VIP queries. Each
 * call builds its request, runs it on the io scheduler (through Observable.just("").map or
 * RxHelper.execute) and handles the parsed NetResultEntity on the main thread. Responses that
 * carry a user go through the private handleUserData, which chains saveCredentials, saveUserInfo,
 * syncGradeInfo and then the caller's callback. In each of the first two steps the value is
 * written to KeyValueStore before memory is updated. After a restart, isLoggedIn stays false until
 * checkLoginState has reloaded the stored credentials and user. Most requests take user_id from
 * userInfoLiveData, so they send an empty user_id while no user is loaded.
 */
package com.midero.homeschool.user

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import chapter.ActivityRequest
import com.google.gson.JsonObject
import com.midero.homeschool.App
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.main.KeyValueStore
import com.midero.homeschool.main.biz.ConfigBiz
import com.midero.homeschool.main.ui.activity.MainActivity
import com.midero.homeschool.main.ui.view.CustomDialog2
import com.midero.homeschool.main.viewmodel.MainViewModel
import com.midero.homeschool.postDelayed2
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.thirdparty.sharesdk.PlatformUserInfo
import com.midero.homeschool.user.bean.UserInfo
import com.midero.homeschool.user.bean.VipExperienceInfo
import com.midero.homeschool.user.bean.VipStatus
import com.midero.homeschool.user.viewmodel.ParentLockViewModel
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.homeschool.util.showToast
import com.midero.homeschool.util.showToastRes
import com.midero.toolkit.thirdparty.reactivex.RxErrorThrowable
import com.midero.toolkit.thirdparty.reactivex.RxHelper
import com.midero.toolkit.thirdparty.reactivex.RxObserver
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.getValueOrDefault
import app.customerservice.QiyuServiceHelper
import http.NameValuePair
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import preference.PreferenceHelper
import java.util.Calendar

/**
 * The shared instance is exposed as the lazily created companion INSTANCE. Credential fields are
 * guarded by the UserBiz class monitor, while grade reads and writes use the separate lock field.
 */
class UserBiz {
    /**
     * Written only under the UserBiz class monitor, by saveCredentials, checkLoginState and
     * loginOut. Together with jwtToken it decides isLoggedIn.
     */
    private var sessionId: String? = null //HTTP 会话 ID
    /**
     * Replaced only by non-empty values in saveCredentials, so a response without a jwt keeps the
     * current one.
     */
    private var jwtToken: String? = null
    /**
     * Holds the in-memory current user and is the source of user_id for most requests.
     * saveUserInfo sets it on the main thread; checkLoginState and loginOut post to it.
     */
    private val userInfoLiveData = MutableLiveData<UserInfo>()
    /**
     * Exposed mutably through getVipStatusLiveData. It receives null on logout, or when
     * checkVipStatus runs while logged out.
     */
    private val vipStatusLiveData = MutableLiveData<VipStatus>()
    /**
     * Guards grade reads in getGrade and the reset in resetGrade. It is a different monitor from
     * the UserBiz class used for credentials.
     */
    private val lock = Any()


    /**
     * The "" seed only starts the chain and ends up in the request helper's unused last parameter.
     * The request runs on io, and onLoginResult handles the result on the main thread. The
     * returned Disposable is not kept, so the lint check is suppressed.
     */
    @SuppressLint("CheckResult")
    fun codeLogin(ctx: Context, phoneNumber: String, code: String, listener: (UserInfo?) -> Unit) {
        Observable.just("")
            .map { requestCodeLogin(phoneNumber, code, ctx, it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onLoginResult(ctx, listener, phoneNumber, it) }
    }

    /**
     * Same flow as codeLogin, but sends the phone and password to the password-login URL.
     */
    @SuppressLint("CheckResult")
    fun pwdLogin(ctx: Context, phoneNumber: String, pwd: String, result: (UserInfo?) -> Unit) {
        Observable.just("")
            .map { requestPwdLogin(phoneNumber, pwd, ctx, it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onLoginResult(ctx, result, phoneNumber, it) }
    }

    /**
     * The reset response goes through the same login handling, so a reply that contains a user
     * signs that user in and reports a "phone" login.
     */
    @SuppressLint("CheckResult")
    fun setNewPwd(
        ctx: Context,
        phoneNumber: String,
        code: String,
        pwd: String,
        complete: (UserInfo?) -> Unit
    ) {
        Observable.just("")
            .map {
                requestResetPwd(
                    phoneNumber, pwd, code, ctx, it
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onLoginResult(ctx, complete, phoneNumber, it) }
    }

    /**
     * A registration reply is treated as a login: if it holds a user, credentials and profile are
     * saved and the login is reported.
     */
    @SuppressLint("CheckResult")
    fun pwdRegist(
        ctx: Context,
        phoneNumber: String,
        code: String,
        pwd: String,
        complete: (UserInfo?) -> Unit
    ) {
        Observable.just("")
            .map {
                requestRegister(phoneNumber, pwd, code, ctx, it)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onLoginResult(ctx, complete, phoneNumber, it) }
    }

    /**
     * Passes ignoreError=false, so a failed response toasts its errorMessage. The listener gets
     * the user only after credentials and profile are stored. The login report is sent only for a
     * non-null user, with a null userId sent as "".
     */
    private fun onLoginResult(ctx: Context, l: (UserInfo?) -> Unit, phoneNumber: String, re: NetResultEntity) {
        handleUserData(ctx, re, false) { ui ->
            l.invoke(ui)
            if (ui != null) {
                reportLogin(ctx, "phone", phoneNumber, ui.userId ?: "")
            }
        }
    }

    /**
     * Delegates to the private overload with error toasts enabled and forwards its result
     * unchanged.
     */
    fun handleUserData(ctx: Context, nre: NetResultEntity, newRegist: Int, complete: (UserInfo?) -> Unit) {
        handleUserData(ctx, nre, false) { ui ->
            complete.invoke(ui)
        }
    }

    /**
     * Signs in with a QQ or WeChat identity and binds a phone in one request. Success goes through
     * the normal user handling; a failure clears the caller and may show a dialog.
     */
    fun thirdPlatformLoginBindPhone(
        activity: BaseActivity,
        platType: Int,
        platUserInfo: PlatformUserInfo,
        phone: String,
        phoneCode: String,
        result: (UserInfo?) -> Unit
    ) {
        // A platType of 1 maps to "qq" and 2 to "wx". Any other value sends an empty type and
        // reports the login with an empty type as well.
        val loginType = when (platType) {
            1 -> "qq"
            2 -> "wx"
            else -> ""
        }
        RxHelper.execute({
            val body = JsonObject()
            body.addProperty("type", loginType)
            body.addProperty("openid", platUserInfo.openId)
            body.addProperty("unionid", platUserInfo.unionId)
            body.addProperty("nickname", platUserInfo.nickname)
            body.addProperty("head_image", platUserInfo.headImage)
            body.addProperty("phone", phone)
            body.addProperty("verify_code", phoneCode)
            val requester = HttpRequester.RequestBuilder(
                activity,
                AppConfig.thirdPlatformLoginUrl()
            ).setService("usercenter")
                .setJsonBody(body.toString())
                .setMethod(3)
                .execute()
            NetResultEntity.parse(requester)
        }, RxObserver<NetResultEntity>({ entity ->
            handleUserData(activity, entity, false) { ui ->
                result.invoke(ui)
                // The login is reported with the platform type rather than "phone", together with
                // the bound phone number.
                if (ui != null) {
                    reportLogin(activity, loginType, phone, ui.userId ?: "")
                }
            }
        }, { e ->
            result.invoke(null)
            // The result callback always gets null first. A dialog is shown only for
            // RxErrorThrowable, using its message; other errors end silently.
            if (e is RxErrorThrowable) {
                CustomDialog2.showSingleButtonDialog(
                    activity,
                    "无法绑定",
                    e.message ?: "",
                    activity.getString(R.string.know),
                    { _, _ -> }
                )
            }
        }, {
        }))
    }

    /**
     * Core login handling. Success needs isSuccess and non-null data. The user is parsed from the
     * "user" field of the data string, and session and jwt are read from the same data object with
     * "" as the default.
     */
    private fun handleUserData(
        ctx: Context,
        entry: NetResultEntity?,
        ignoreError: Boolean = true,
        dataHandler: ((UserInfo?) -> Unit)? = null
    ) {
        if (null != entry && entry.isSuccess && entry.data != null) {
            val ui: UserInfo? = JsonHelper.fromJsonField(
                UserInfo::class.java,
                entry.dataAsString,
                "user"
            )
            // These are var because empty values fall back to the ones already in memory. For
            // example, a requestUserInfo reply with a user but no session keeps getSessionId() as
            // the session, so saveCredentials changes nothing.
            var session: String? = entry.data?.asJsonObject?.getValueOrDefault("session", "")
            var jwt: String? = entry.data?.asJsonObject?.getValueOrDefault("jwt", "")
            if (ui != null) {
                if (session.isNullOrEmpty()) {
                    session = getSessionId()
                }
                if (jwt.isNullOrEmpty()) {
                    jwt = getJwtToken()
                }
                // Deferred through post. Credentials are stored before the user, so isLoggedIn is
                // already true by the time saveUserInfo pushes the user to observers. Grade sync
                // and then the caller follow.
                post(ctx, Runnable {
                    saveCredentials(ctx, session, jwt) {
                        saveUserInfo(ctx, ui) {
                            syncGradeInfo(ctx, ui)
                            dataHandler?.invoke(ui)
                        }
                    }
                })
            } else {
                // A successful response without a parsable user yields null with no toast, and
                // nothing is stored.
                dataHandler?.invoke(null)
            }
        } else {
            // A toast appears only when the caller passed ignoreError=false and the entry reports
            // an error. A null entry yields null silently.
            if (!ignoreError && entry != null && entry.hasError()) {
                ctx.showToast(entry.errorMessage)
            }
            dataHandler?.invoke(null)
        }
    }

    /**
     * Null or empty arguments skip both the stored and the in-memory update, so passing null
     * leaves the existing credential untouched. The callback f runs inside the synchronized block
     * on the main thread.
     */
    @SuppressLint("CheckResult")
    fun saveCredentials(ctx: Context, session: String?, jwt: String?, f: (() -> Unit)?) {
        Observable.just("")
            .map {
                if (session.isNullOrEmpty() == false) {
                    KeyValueStore.saveString(ctx, "KEY_SESSION_ID", session)
                }
                if (jwt.isNullOrEmpty() == false) {
                    KeyValueStore.saveString(ctx, "KEY_JWT_TOKEN", jwt)
                }
                ""
            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // This is the same monitor used by isLoggedIn, checkLoginState and loginOut, so
                // readers never see a half-updated pair.
                synchronized(UserBiz::class.java) {
                    if (session.isNullOrEmpty() == false) {
                        sessionId = session
                    }
                    if (jwt.isNullOrEmpty() == false) {
                        jwtToken = jwt
                    }
                    f?.invoke()
                }

            }
    }

    /**
     * Returns the value last set. A postValue from checkLoginState or loginOut may not have
     * arrived yet.
     */
    fun getCurrentUserInfo(): UserInfo? {
        return userInfoLiveData.value
    }

    /**
     * The observer is bound to the owner's lifecycle and receives null after logout.
     */
    fun observeUserInfo(owner: LifecycleOwner, observer: (UserInfo?) -> Unit) {
        userInfoLiveData.observe(owner, Observer { observer.invoke(it) })
    }

    /**
     * Both values must be non-empty. For example, after loginOut both are null, giving false.
     * After a restart the result is false until checkLoginState loads them.
     */
    fun isLoggedIn(): Boolean {
        synchronized(UserBiz::class.java) {
            return !sessionId.isNullOrEmpty() && !jwtToken.isNullOrEmpty()
        }
    }

    /**
     * 修改昵称
     */
    fun modifyFullname(ctx: Context, fullname: String?, listener: (NetResultEntity) -> Unit) {
        // Sends the new name as JSON with the current user_id as a path parameter. The listener
        // gets the raw entity first; on success the profile is fetched again from the server
        // rather than edited locally.
        Observable.just("")
            .map {
                val urlParams = arrayListOf(NameValuePair("user_id", userInfoLiveData.value?.userId ?: ""))
                val body = JsonObject()
                body.addProperty("fullname", fullname)
                val requester = HttpRequester.RequestBuilder(ctx, AppConfig.modifyFullnameUrl())
                    .setMethod(2)
                    .setPathParams(urlParams)
                    .setService("usercenter")
                    .setJsonBody(body.toString())
                    .execute()
                NetResultEntity.parse(requester)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                listener.invoke(it)
                if (it.isSuccess) {
                    requestUserInfo(ctx)
                }
            }
    }

    /**
     * 修改头像
     */
    fun modifyPortrait(ctx: Context, portraitUrl: String?, listener: (NetResultEntity) -> Unit) {
        // Same flow as modifyFullname, with the new URL sent under "portraitUrl". Success triggers
        // a fresh profile fetch.
        Observable.just("")
            .map {
                val urlParams = arrayListOf(NameValuePair("user_id", userInfoLiveData.value?.userId ?: ""))
                val body = JsonObject()
                body.addProperty("portraitUrl", portraitUrl)
                val requester = HttpRequester.RequestBuilder(ctx, AppConfig.modifyPortraitUrl())
                    .setMethod(2)
                    .setPathParams(urlParams)
                    .setService("usercenter")
                    .setJsonBody(body.toString())
                    .execute()
                NetResultEntity.parse(requester)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                listener.invoke(it)
                if (it.isSuccess) {
                    requestUserInfo(ctx)
                }
            }
    }

    /**
     * The response is passed through handleUserData with error toasts on. If it contains a user,
     * credentials and profile are re-saved first. The listener always receives the original entity
     * once that handling finishes, whether or not it succeeded.
     */
    fun modifyPassword(
        activity: BaseActivity,
        password: String,
        verifyCode: String,
        listener: (NetResultEntity) -> Unit
    ) {
        // The loading dialog is shown here and is not dismissed anywhere in this method.
        activity.showLoadingDialog()
        Observable.just("")
            .map {
                val urlParams = arrayListOf(NameValuePair("user_id", userInfoLiveData.value?.userId ?: ""))
                val body = JsonObject()
                body.addProperty("password", password)
                body.addProperty("verify_code", verifyCode)
                val requester = HttpRequester.RequestBuilder(activity, AppConfig.modifyPasswordUrl())
                    .setService("usercenter")
                    .setPathParams(urlParams)
                    .setJsonBody(body.toString())
                    .setMethod(2)
                    .execute()
                NetResultEntity.parse(requester)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { entity ->
                handleUserData(activity, entity, false) {
                    listener.invoke(entity)
                }
            }
    }

    /**
     * Posts the phone and code to bindPhoneUrl and dismisses the dialog. Only on success is the
     * cached profile's phone updated, after which the listener runs. On failure, or with no
     * current user, the listener is not called.
     */
    fun modifyPhone(
        activity: BaseActivity,
        phone: String,
        verifyCode: String,
        listener: (NetResultEntity) -> Unit
    ) {
        activity.showLoadingDialog()
        RxHelper.execute({
            val urlParams = arrayListOf(NameValuePair("user_id", userInfoLiveData.value?.userId ?: ""))
            val body = JsonObject()
            body.addProperty("phone", phone)
            body.addProperty("verify_code", verifyCode)
            val requester = HttpRequester.RequestBuilder(
                activity,
                AppConfig.bindPhoneUrl()
            ).setService("usercenter")
                .setPathParams(urlParams)
                .setJsonBody(body.toString())
                .setMethod(2)
                .execute()
            NetResultEntity.parse(requester)
        }, RxObserver<NetResultEntity>({
            activity.dismissLoadingDialog()
            if (it != null && it.isSuccess) {
                modifyLocalPhoneNumber(activity, phone) {
                    listener.invoke(it)
                }
            }
        }))
    }


    /**
     * The body always carries must=true, and the URL is picked by platType: 1 for QQ, 2 for
     * WeChat, otherwise empty. The dialog is shown but not dismissed here; the listener gets the
     * entity.
     */
    fun unBindThirdPlatform(activity: BaseActivity, platType: Int, listener: (NetResultEntity) -> Unit) {
        activity.showLoadingDialog()
        RxHelper.execute({
            val urlParams = arrayListOf(NameValuePair("user_id", userInfoLiveData.value?.userId ?: ""))
            val body = JsonObject()
            body.addProperty("must", true)
            val url = when (platType) {
                1 -> AppConfig.qqPlatformUrl()
                2 -> AppConfig.wxPlatformUrl()
                else -> ""
            }
            val requester = HttpRequester.RequestBuilder(
                activity,
                url
            ).setService("usercenter")
                .setPathParams(urlParams)
                .setJsonBody(body.toString())
                .setMethod(4)
                .execute()
            NetResultEntity.parse(requester)
        }, RxObserver<NetResultEntity>({
            listener.invoke(it)
        }))
    }

    /**
     * requestSmsCode also hands any channel header in the reply to ConfigBiz before the listener
     * gets the result.
     */
    @SuppressLint("CheckResult")
    fun sendSmsCode(ctx: Context, phoneNumber: String, listener: (NetResultEntity) -> Unit) {
        Observable.just("")
            .map { requestSmsCode(phoneNumber, ctx, it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { listener.invoke(it) }
    }

    /**
     * Restores login state on the io thread in two steps: first the credentials, then the cached
     * user or null. The callback receives isLoggedIn() and the current LiveData value on the main
     * thread.
     */
    @SuppressLint("CheckResult")
    fun checkLoginState(ctx: Context, complete: ((Boolean, UserInfo?) -> Unit)?) {
        Observable.just("")
            .map {
                synchronized(UserBiz::class.java) {
                    // Both values load under the class monitor, so isLoggedIn never sees one
                    // updated without the other.
                    sessionId = KeyValueStore.loadString(ctx, "KEY_SESSION_ID")
                    jwtToken = KeyValueStore.loadString(ctx, "KEY_JWT_TOKEN")
                }
                Unit
            }
            .map {
                if (isLoggedIn()) {
                    // This is the JSON cached by saveUserInfo. When either credential is empty the
                    // cache is ignored and null is posted.
                    val jsonStr = KeyValueStore.loadString(ctx, "KEY_LOGIN_USER_INFO")
                    val ui = JsonHelper.fromJsonString(UserInfo::class.java, jsonStr)
                    userInfoLiveData.postValue(ui)
                } else {
                    userInfoLiveData.postValue(null)
                }
                Unit
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { complete?.invoke(isLoggedIn(), userInfoLiveData.value) }

    }

    /**
     * In-memory state is cleared synchronously under the class monitor: playback, both
     * credentials, VIP status, user and parent lock. An ActivityRequest is posted and customer
     * service is logged out. The stored credentials are then blanked on a worker thread, after
     * which complete runs and MainActivity is launched.
     */
    @SuppressLint("CheckResult")
    fun loginOut(activity: BaseActivity, complete: (() -> Unit)? = null) {
        synchronized(UserBiz::class.java) {
            (activity.application as App).stopPlayback()
            sessionId = null
            jwtToken = null

            getVipStatusLiveData().postValue(null)
            userInfoLiveData.postValue(null)
            //清除密码锁
            ParentLockViewModel.lockLiveData.value = null

            // The request type is 0 when VIP is enabled and 1 otherwise.
            val type = if (MainViewModel.isVipEnabled(activity)) 0 else 1
            EventBusHelper.postEvent(ActivityRequest(type))
            QiyuServiceHelper.logout(activity)

        }
        RxHelper.execute({
            // Credentials are overwritten with empty strings rather than removed, and isLoggedIn
            // treats empty the same as null. The cached user JSON is left in place;
            // checkLoginState skips it whenever the credentials are empty.
            KeyValueStore.saveString(activity, "KEY_SESSION_ID", "")
            KeyValueStore.saveString(activity, "KEY_JWT_TOKEN", "")
            Unit
        }, RxObserver<Unit>({
            complete?.invoke()
            MainActivity.launch(activity)
        }))
    }

    /**
     * Uses the same endpoint and success handling as modifyPhone, but also sends a password.
     */
    fun bindPhone(
        activity: BaseActivity,
        phone: String,
        password: String,
        verifyCode: String,
        listener: (NetResultEntity) -> Unit
    ) {
        activity.showLoadingDialog()
        RxHelper.execute({
            val urlParams = arrayListOf(NameValuePair("user_id", userInfoLiveData.value?.userId ?: ""))
            val body = JsonObject()
            body.addProperty("phone", phone)
            body.addProperty("password", password)
            body.addProperty("verify_code", verifyCode)
            val requester = HttpRequester.RequestBuilder(
                activity,
                AppConfig.bindPhoneUrl()
            ).setService("usercenter")
                .setPathParams(urlParams)
                .setJsonBody(body.toString())
                .setMethod(2)
                .execute()
            NetResultEntity.parse(requester)
        }, RxObserver<NetResultEntity>({
            activity.dismissLoadingDialog()
            if (it != null && it.isSuccess) {
                modifyLocalPhoneNumber(activity, phone) {
                    listener.invoke(it)
                }
            }
        }))
    }


    /**
     * Links a QQ or WeChat identity to the current user and sends is_must. The response is checked
     * by BindPlatformResponseCheck. Errors go to showBindError; on success the listener gets the
     * entity and the dialog stays up.
     */
    @SuppressLint("CheckResult")
    fun bindThirdPlatform(
        activity: BaseActivity,
        platType: Int,
        thirdPlatformUserInfo: PlatformUserInfo,
        must: Boolean,
        listener: (NetResultEntity) -> Unit
    ) {
        activity.showLoadingDialog()
        RxHelper.execute({
            val urlParams = arrayListOf(NameValuePair("user_id", userInfoLiveData.value?.userId ?: ""))
            val body = JsonObject()
            body.addProperty("openid", thirdPlatformUserInfo.openId)
            body.addProperty("unionid", thirdPlatformUserInfo.unionId)
            body.addProperty("nickname", thirdPlatformUserInfo.nickname)
            body.addProperty("head_image", thirdPlatformUserInfo.headImage)
            body.addProperty("is_must", must)
            val url = when (platType) {
                1 -> AppConfig.qqPlatformUrl()
                2 -> AppConfig.wxPlatformUrl()
                else -> ""
            }
            val requester = HttpRequester.RequestBuilder(
                activity,
                url
            ).setService("usercenter")
                .setPathParams(urlParams)
                .setJsonBody(body.toString())
                .setMethod(2)
                .execute(BindPlatformResponseCheck())
            NetResultEntity.parse(requester)
        }, RxObserver<NetResultEntity>({
            listener.invoke(it)
        }, {
            showBindError(activity, it)
        }))
    }

    /**
     * Always dismisses the loading dialog. Only RxErrorThrowable gets a dialog with its message;
     * other errors are dropped.
     */
    private fun showBindError(activity: BaseActivity, e: Throwable) {
        activity.dismissLoadingDialog()
        if (e is RxErrorThrowable) {
            CustomDialog2.showSingleButtonDialog(
                activity,
                "无法绑定",
                e.message ?: "",
                activity.getString(R.string.know),
                { _, _ -> }
            )
        }
    }

    /**
     * 获取vip状态
     */
    @SuppressLint("CheckResult")
    fun checkVipStatus(ctx: Context, l: ((VipStatus) -> Unit)? = null) {
        // When logged out, null is posted and the method returns without calling l.
        if (isLoggedIn() == false) {
            vipStatusLiveData.postValue(null)
            return
        }

        Observable.just("")
            .map {
                // The grade comes from getGrade, so an unsupported profile grade is replaced by
                // the locally stored selection before it is sent as a query parameter.
                val grade = getGrade(ctx)
                val r = HttpRequester.RequestBuilder(ctx, AppConfig.vipStatusUrl())
                    .setService("go-discovery")
                    .setParameters(listOf(NameValuePair("grade", grade.toString())))
                    .execute()
                val re = NetResultEntity.parse(r)
                val vs = JsonHelper.fromJsonElement(VipStatus::class.java, re.data)
                // A missing VipStatus becomes an RxErrorThrowable, so the error branch shows its
                // message as a toast. Any other error is only printed.
                if (vs == null) {
                    throw RxErrorThrowable("获取会员信息失败！")
                }
                vs
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RxObserver<VipStatus>({
                // The value is posted even though this runs on the main thread, and l is called
                // right after the post.
                getVipStatusLiveData().postValue(it)
                l?.invoke(it)
            }, {
                if (it is RxErrorThrowable) {
                    ctx.showToast(it.message)
                } else {
                    it.printStackTrace()
                }
            }))
    }

    /**
     * There is no login check. A null id is sent as an empty learningVipId, and the listener gets
     * the raw entity.
     */
    fun getVipDetail(ctx: Context, id: String?, listener: (NetResultEntity) -> Unit) {
        Observable.just("")
            .map {
                val params = JsonObject()
                params.addProperty("learningVipId", id ?: "")
                params.addProperty("type", "app")
                val r = HttpRequester.RequestBuilder(ctx, AppConfig.vipExperienceUrl())
                    .setService("go-discovery").setMethod(2)
                    .setJsonBody(params.toString())
                    .execute()
                NetResultEntity.parse(r)
            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                listener.invoke(it)
            }
    }

    /**
     * When logged out it returns without calling f. It calls the same URL as getVipDetail, but
     * with query parameters: grdeId goes as learningListId and subjId as learningServerId.
     */
    fun fetchVipExperience(ctx: BaseActivity, grdeId: String?, subjId: String?, f: ((VipExperienceInfo) -> Unit)?) {
        if (this.isLoggedIn() == false) {
            return
        }
        Observable.just("")
            .map {
                val params = arrayListOf(
                    NameValuePair("learningListId", grdeId ?: ""),
                    NameValuePair("learningServerId", subjId ?: ""),
                    NameValuePair("type", "app")
                )
                val r = HttpRequester.RequestBuilder(ctx, AppConfig.vipExperienceUrl())
                    .setService("go-discovery").setMethod(1)
                    .setParameters(params)
                    .execute()
                val re = NetResultEntity.parse(r)
                // An unparsable body is turned into an RxErrorThrowable carrying the server's
                // errorMessage. The error branch then dismisses the dialog and toasts it.
                val vs = JsonHelper.fromJsonElement(VipExperienceInfo::class.java, re.data)
                    ?: throw RxErrorThrowable(re.errorMessage)
                vs
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RxObserver<VipExperienceInfo>({
                f?.invoke(it)
            }, {
                ctx.dismissLoadingDialog()
                ctx.showToast(it.message)
            }))
    }

    /**
     * 获取用户中心状态
     */
    fun fetchUserCenterStatus(ctx: BaseActivity, complete: ((NetResultEntity) -> Unit)?) {
        // When logged out nothing is requested, and complete is never called.
        if (isLoggedIn() == false) {
            return
        }
        Observable.just("")
            .map {
                val params = arrayListOf(
                    NameValuePair(
                        "user_id",
                        userInfoLiveData.value?.userId ?: ""
                    )
                )
                val r = HttpRequester.RequestBuilder(
                    ctx,
                    AppConfig.userCenterStatusUrl()
                ).setService("usercenter").setMethod(1)
                    .setPathParams(params)
                    .execute()
                NetResultEntity.parse(r)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RxObserver<NetResultEntity>({
                complete?.invoke(it)
            }, {
                ctx.dismissLoadingDialog()
                ctx.showToast(it.message)
            }))
    }


    /**
     * 加载渠道信息
     */
    @SuppressLint("CheckResult")
    fun loadChannel(ctx: Context) {
        // requestChannel returns the channel header or "". Only a non-empty value is passed to
        // ConfigBiz.
        Observable.just("")
            .map { requestChannel(ctx, it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.isNotEmpty()) {
                    ConfigBiz.checkGrayscaleToken(ctx, it)
                }
            }
    }


    /**
     * Reads the field without the class monitor. handleUserData uses it as the fallback when a
     * response has no session.
     */
    fun getSessionId(): String? {
        return this.sessionId
    }


    /**
     * Unsynchronized read, used by handleUserData as the fallback when a response has no jwt.
     */
    fun getJwtToken(): String? {
        return this.jwtToken
    }

    /**
     * 重新获取用户信息
     */
    @SuppressLint("CheckResult")
    fun requestUserInfo(ctx: Context, l: ((UserInfo?) -> Unit)? = null) {
        // An empty userId throws before any request, so nothing is sent while no user is loaded.
        // The reply goes through handleUserData with toasts off, and l receives the user or null.
        RxHelper.execute({
            val userId = userInfoLiveData.value?.userId ?: ""
            if (userId.isEmpty()) {
                throw RxErrorThrowable("userId is empty !")
            }
            val params = arrayListOf(NameValuePair("user_id", userId))
            val r = HttpRequester.RequestBuilder(ctx, AppConfig.userInfoUrl()).
                setService("usercenter").
                setPathParams(params).execute()
            NetResultEntity.parse(r)
        }, RxObserver<NetResultEntity>({
            handleUserData(ctx, it, dataHandler = l)
        }))
    }

    /**
     * Returns silently when no user is loaded. On success the grade is set to 0 in memory and in
     * the selected-grade preference. saveUserInfo is not called, so the cached JSON keeps the old
     * grade until the next save.
     */
    fun resetGrade(ctx: Context, onSuccess: () -> Unit) {
        val ui = getCurrentUserInfo() ?: return
        RxHelper.execute({
            //请求修改年级
            requestGradeUpdate(ctx, ui.userId ?: "", 0).isSuccess
        }, RxObserver<Boolean>({
            if (it) {
                // This is the same lock getGrade holds, so a reader never sees the in-memory grade
                // and the preference out of step.
                synchronized(lock) {
                    ui.grade = 0
                    PreferenceHelper.put(ctx, "USER_SEL_GRADE", 0, "GLOBAL_USER_SETTING")
                }
                onSuccess()
            }
        }))
    }


    /**
     * Only on success is the grade changed on the current object, saved, and re-synced, with the
     * listener running last. A failed request, or no loaded user, never calls the listener.
     */
    fun modifyUserGrade(ctx: Context, newGrade: Int, listener: () -> Unit) {
        RxHelper.execute({
            //请求修改年级
            requestGradeUpdate(ctx, userInfoLiveData.value?.userId ?: "", newGrade)
        }, RxObserver<NetResultEntity>({
            if (it.isSuccess) {
                val ui = getCurrentUserInfo()
                if (ui != null) {
                    ui.grade = newGrade
                    post(ctx, Runnable {
                        saveUserInfo(ctx, ui) {
                            syncGradeInfo(ctx, ui)
                            listener()
                        }
                    })
                }
            }
        }))
    }

    /**
     * Stores user.toString() under the key that checkLoginState parses with
     * JsonHelper.fromJsonString. LiveData is set only after the write completes.
     */
    @SuppressLint("CheckResult")
    fun saveUserInfo(ctx: Context, user: UserInfo, f: (() -> Unit)?) {
        Observable.just("")
            .map {
                KeyValueStore.saveString(ctx, "KEY_LOGIN_USER_INFO", user.toString())
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Set on the main thread, so observers are notified before f runs.
                userInfoLiveData.value = user
                f?.invoke()
            }
    }

    /**
     * 同步年级信息：用户年级不受支持时改用本地选择的年级，否则保存到本地
     */
    internal fun syncGradeInfo(ctx: Context, ui: UserInfo) {
        // For an unsupported grade, after 1 s the stored selection is pushed to the server when
        // supported. modifyUserGrade then calls back here with the supported branch, which ends
        // the cycle. Example: profile grade X is unsupported and stored Y is supported, giving
        // modifyUserGrade(Y), then saveUserInfo, then this method, which stores Y.
        if (!GradeEnum.isAppSupport(ui.grade)) {
            ctx.postDelayed2(Runnable {
                val grade = getGrade(ctx)
                if (GradeEnum.isAppSupport(grade)) {
                    modifyUserGrade(ctx, grade) {}
                }
            }, 1000L)
        } else {
            ctx.postDelayed2(Runnable {
                PreferenceHelper.put(ctx, "USER_SEL_GRADE", ui.grade, "GLOBAL_USER_SETTING")
            }, 1000L)
        }
    }

    /**
     * Runs the runnable through ctx.postDelayed2 with zero delay instead of calling it directly.
     */
    internal fun post(ctx: Context, runnable: Runnable) {
        ctx.postDelayed2(runnable, 0L)
    }

    /**
     * When no user is loaded, complete is never invoked. Otherwise the phone is changed on the
     * shared object and the profile is re-saved.
     */
    private fun modifyLocalPhoneNumber(ctx: Context, phoneNumber: String, complete: () -> Unit) {
        post(ctx, Runnable {
            val ui = getCurrentUserInfo()
            if (ui != null) {
                ui.phone = phoneNumber
                saveUserInfo(ctx, ui) {
                    complete.invoke()
                }
            }
        })
    }

    /**
     * Fire-and-forget: the returned data string is ignored and nothing is reported back to the
     * caller.
     */
    @SuppressLint("CheckResult")
    internal fun reportLogin(ctx: Context, type: String, phone: String, userId: String) {
        Observable.just("")
            .map { requestLoginByType(type, phone, userId, ctx, it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { }
    }

    /**
     * Returns the mutable instance, so outside code can also post to it, as loginOut does.
     */
    fun getVipStatusLiveData(): MutableLiveData<VipStatus> {
        return vipStatusLiveData
    }

    /**
     * Returns the profile grade when GradeEnum supports it. Otherwise it returns the stored
     * selection, defaulting to 0, and a missing user counts as grade 0.
     */
    fun getGrade(ctx: Context): Int {
        synchronized(lock) {
            val ui = getCurrentUserInfo()
            if (!GradeEnum.isAppSupport(ui?.grade ?: 0)) {
                // The preference value is read as Number and then converted, so the stored value
                // must be numeric.
                return (PreferenceHelper.get(
                    ctx,
                    "USER_SEL_GRADE",
                    0,
                    "GLOBAL_USER_SETTING"
                ) as Number).toInt()
            }
            return ui!!.grade
        }
    }

    // 发送验证码
    fun sendVerifyCode(activity: BaseActivity, phoneNumber: String, error: () -> Unit, success: (NetResultEntity) -> Unit) {
        // The dialog is dismissed in each of the three observer branches.
        activity.showLoadingDialog()
        // This local is shared by both map steps, which run in sequence on the same io thread.
        var verifyReqCount = 0
        Observable.just("")
            .map {
                val calendar = Calendar.getInstance()
                val day = calendar.get(Calendar.DAY_OF_YEAR)
                // Requests are counted per DAY_OF_YEAR. For example, lastDay 120 and today 121
                // resets the stored count to 0 before the check; -1 means no day has been stored
                // yet.
                val lastDay = KeyValueStore.loadInt(activity, "KEY_VERIFY_REQUEST_DAY", -1)
                verifyReqCount = KeyValueStore.loadInt(activity, "KEY_VERIFY_REQUEST_COUNT", 0)
                if (lastDay == -1 || day != lastDay) {
                    //下一天，清空请求次数
                    KeyValueStore.saveInt(activity, "KEY_VERIFY_REQUEST_DAY", day)
                    KeyValueStore.saveInt(activity, "KEY_VERIFY_REQUEST_COUNT", 0)
                    verifyReqCount = 0
                }
                // After five successful sends on the same day, a toast is shown and an empty
                // RxErrorThrowable is thrown. The error branch then calls error() without any
                // request being made.
                if (verifyReqCount >= 5) {
                    activity.showToastRes(R.string.verifycode_request_max)
                    throw RxErrorThrowable()
                }
                it
            }
            .map {
                val body = JsonObject()
                body.addProperty("phone", phoneNumber)
                val r = HttpRequester.RequestBuilder(activity, AppConfig.verifyCodeUrl())
                    .setService("usercenter").setMethod(3)
                    .setJsonBody(body.toString())
                    .execute()
                val re = NetResultEntity.parse(r)
                // Only successful sends count. For example, count 4 followed by a success saves 5,
                // and the next call that day is blocked.
                if (re.isSuccess) {
                    verifyReqCount += 1
                    KeyValueStore.saveInt(
                        activity,
                        "KEY_VERIFY_REQUEST_COUNT",
                        verifyReqCount
                    )
                }
                re
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RxObserver<NetResultEntity>({ result ->
                activity.dismissLoadingDialog()
                // A non-success reply calls error() without a toast; any message in the entity is
                // not shown.
                if (result.isSuccess) {
                    success.invoke(result)
                } else {
                    error.invoke()
                }
            }, {
                error.invoke()
                activity.dismissLoadingDialog()
            }, {
                activity.dismissLoadingDialog()
            }))
    }



    /**
     * Holds the singleton and the blocking request helpers. The helpers run the HTTP call on the
     * calling thread and are invoked from inside the io-scheduled maps.
     */
    companion object {
        val INSTANCE: UserBiz by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UserBiz() }

        fun getInstance(): UserBiz = INSTANCE

        /**
         * Blocking helper shared by resetGrade and modifyUserGrade. It sends the grade as JSON
         * with user_id as a path parameter.
         */
        fun requestGradeUpdate(ctx: Context, userId: String, newGrade: Int): NetResultEntity {
            val params = arrayListOf(NameValuePair("user_id", userId))
            val body = JsonObject()
            body.addProperty("grade", newGrade)
            val r = HttpRequester.RequestBuilder(ctx, AppConfig.modifyGradeUrl())
                .setMethod(2)
                .setPathParams(params)
                .setService("usercenter")
                .setJsonBody(body.toString())
                .execute()
            return NetResultEntity.parse(r)
        }

        /**
         * Returns the X-Yqj-Channel response header, or "" when the header is absent.
         */
        private fun requestChannel(ctx: Context, s: String): String {
            val response = HttpRequester.RequestBuilder(ctx, AppConfig.channelUrl()).
                setService("usercenter").
                execute()
            return response.getHeader("X-Yqj-Channel") ?: ""
        }

        /**
         * Posts phone, new password and code. The caller treats the reply as a login response.
         */
        private fun requestResetPwd(phoneNumber: String, pwd: String, code: String, ctx: Context, s1: String): NetResultEntity {
            val body = JsonObject()
            body.addProperty("phone", phoneNumber)
            body.addProperty("password", pwd)
            body.addProperty("verify_code", code)
            val r = HttpRequester.RequestBuilder(ctx, AppConfig.setNewPwdUrl()).
                setService("usercenter").
                setJsonBody(body.toString()).
                setMethod(2).
                execute()
            return NetResultEntity.parse(r)
        }

        private fun requestRegister(phoneNumber: String, pwd: String, code: String, ctx: Context, s1: String): NetResultEntity {
            val body = JsonObject()
            body.addProperty("phone", phoneNumber)
            // The password is sent only when non-empty, so an empty pwd registers with just phone
            // and verify_code.
            if (pwd.length > 0) {
                body.addProperty("password", pwd)
            }
            body.addProperty("verify_code", code)
            val r = HttpRequester.RequestBuilder(ctx, AppConfig.registerUrl()).
                setService("usercenter").setJsonBody(body.toString()).
                setMethod(3).execute()
            return NetResultEntity.parse(r)
        }

        private fun requestPwdLogin(phoneNumber: String, pwd: String, ctx: Context, s1: String): NetResultEntity {
            val body = JsonObject()
            body.addProperty("phone", phoneNumber)
            body.addProperty("pwd", pwd)
            val r = HttpRequester.RequestBuilder(ctx, AppConfig.pwdLoginUrl())
                .setService("usercenter")
                .setMethod(3)
                .setJsonBody(body.toString())
                .execute()
            return NetResultEntity.parse(r)
        }

        private fun requestCodeLogin(phoneNumber: String, code: String, ctx: Context, s1: String): NetResultEntity {
            val body = JsonObject()
            body.addProperty("phone", phoneNumber)
            body.addProperty("code", code)
            val r = HttpRequester.RequestBuilder(ctx, AppConfig.codeLoginUrl())
                .setService("usercenter")
                .setMethod(3)
                .setJsonBody(body.toString())
                .execute()
            return NetResultEntity.parse(r)
        }

        /**
         * Unlike the other helpers, this sends query parameters rather than a JSON body, to the
         * "appapi" service. It returns the data string on success and "" otherwise.
         */
        private fun requestLoginByType(type: String, phoneNumber: String, userId: String, ctx: Context, s1: String): String {
            val params = listOf(
                NameValuePair("login_type", type),
                NameValuePair("phone", phoneNumber),
                NameValuePair("user_id", userId)
            )
            val response = HttpRequester.RequestBuilder(
                ctx,
                AppConfig.loginRecordUrl()
            ).setService("appapi")
                .setParameters(params).setMethod(3)
                .execute()
            val re = NetResultEntity.parse(response)
            return if (re.isSuccess) {
                re.dataAsString
            } else {
                ""
            }
        }

        private fun requestSmsCode(phoneNumber: String, ctx: Context, s1: String): NetResultEntity {
            val params = arrayListOf(NameValuePair("phone", phoneNumber))
            val r = HttpRequester.RequestBuilder(
                ctx,
                AppConfig.smsCodeUrl()
            ).setService("usercenter").
                setParameters(params).execute()
            // When the SMS reply carries a channel header, it is passed to ConfigBiz through the
            // App's handler rather than on this io thread.
            val channel = r.getHeader("X-Yqj-Channel")
            if (channel.isNullOrEmpty() == false) {
                // 保存渠道信息
                ctx.applicationContext.let {
                    it as App
                }.handler.post {
                    ConfigBiz.checkGrayscaleToken(ctx, channel)
                }
            }
            return NetResultEntity.parse(r)
        }
    }
}

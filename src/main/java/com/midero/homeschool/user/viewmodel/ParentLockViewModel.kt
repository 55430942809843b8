/*
 * Keeps the current user's parent lock in one shared LiveData and provides the ways to load it,
 * check it, verify it, change it and set it. checkParentLockForUser loads the lock from the server
 * into lockLiveData. The bottom dialog from showParentLockDialog then compares typed digits
 * against lockLiveData.value, so it can only pass once a lock has been loaded. Each instance
 * method shows a loading dialog, runs a blocking request on the io scheduler, and dismisses the
 * dialog in both its success and error callbacks on the main thread. A successful verify or update
 * clears lockLiveData with postValue(null), while fetchParentLock replaces it with a lock built
 * from the response.
 */
package com.midero.homeschool.user.viewmodel

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.postDelayed2
import com.midero.homeschool.main.ui.view.OperationFragmentDialog
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.bean.ParentLock
import com.midero.homeschool.user.bean.UserInfo
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.view.CodeInputView
import com.midero.toolkit.thirdparty.reactivex.RxErrorThrowable
import com.midero.toolkit.thirdparty.reactivex.RxObserver
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.util.getValueOrDefault
import com.midero.toolkit.view.BoardShadowDrawable
import http.NameValuePair

class ParentLockViewModel(application: Application):AndroidViewModel(application){
    companion object {
        // Parent lock of the current user, shared by all instances
        @JvmField
        val lockLiveData = MutableLiveData<ParentLock?>()

        /**
         * Builds and shows the lock check dialog; complete runs only after a correct code has been
         * typed, and closing the dialog never calls it.
         */
        @SuppressLint("CheckResult")
        fun showParentLockDialog(activity: BaseActivity,complete:()->Unit) {
            // All child views below are looked up from this dialog's content, so they must exist
            // in dialog_parent_lock_check.
            val dialog = OperationFragmentDialog.newInstance().withLayout(activity, R.layout.dialog_parent_lock_check)

            val closeView = dialog.findContentView<ImageView>(R.id.closeBtnView)
            val parentView = dialog.findContentView<ConstraintLayout>(R.id.boardParentView)
            val codeInputView = dialog.findContentView<CodeInputView>(R.id.codeInputView)
            val errorView = dialog.findContentView<TextView>(R.id.pwdErrorView)

            // reset the code input shortly after the dialog is shown
            dialog.withWidthRatio(1.0f).withGravity(Gravity.BOTTOM).withShowListener { dialog ->
                activity.postDelayed2({ codeInputView.clear() }, 100)
            }

            // The corner radius is given in dp and converted to pixels for the current density.
            val corner = activity.dpToPx(32.0f)
            BoardShadowDrawable.applyTo(parentView,cornerRadius = corner)
            // The listener holds the dialog, the callback and both views, so checking, clearing
            // and showing the error happen without going back to this method.
            codeInputView.setInputListener(ParentLockInputListener(dialog,complete,codeInputView,errorView))
            closeView.setOnClickListener {
                if (it.id == R.id.closeBtnView) {
                    dialog.dismiss()
                } else {
                    dialog.dismiss()
                }
            }
            dialog.show(activity.supportFragmentManager, null)
        }

        /**
         * Checks a full entry against the code in the shared lockLiveData, not against a value
         * captured when the dialog was built.
         */
        private class ParentLockInputListener(private val dialog: OperationFragmentDialog,val complete:()->Unit,private val codeInputView: CodeInputView,private val errorView:TextView):
            CodeInputView.InputListener {
            override fun onInput(stringBuilder: StringBuilder, length: Int) {
                // The check runs only when the reported length equals the builder's length; for
                // example, with 4 characters typed and length 4 it compares, and otherwise nothing
                // happens.
                if (length == stringBuilder.length) {
                    val lock = lockLiveData.value
                    // If no lock has been loaded, lock is null and every entry takes the error
                    // branch.
                    if (lock != null && stringBuilder.toString() == lock.lockNumber) {
                        dialog.dismiss()
                        // This changes the ParentLock object in place; observers of lockLiveData
                        // are not notified, because the value is not reassigned.
                        lock.userHasChecked = true
                        complete.invoke()
                    } else {
                        // A wrong code empties the input so the next attempt starts fresh, and the
                        // error text is left visible.
                        codeInputView.setText("")
                        errorView.visibility= View.VISIBLE
                    }
                }
            }
        }

        @SuppressLint("CheckResult")
        fun checkParentLockForUser(ctx: Context) {
            val biz = UserBiz.getInstance()
            val userInfo = biz.getCurrentUserInfo() ?: return
            val sessionId = biz.getSessionId() ?: return
            // request on the io scheduler, deliver the result on the main thread
            Observable.just("")
                .map {
                    // it is the empty placeholder string from Observable.just and has no effect on
                    // the request.
                    fetchUserParentLock(ctx, sessionId, userInfo, it)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RxObserver<ParentLock?>({ lock ->
                    lockLiveData.value = lock
                }, {

                }))
        }

        /**
         * Runs on the io thread and blocks on the HTTP call; a non-object body or an empty users
         * array throws here, and the error goes to the observer's error callback.
         */
        private fun fetchUserParentLock(ctx: Context, sessionId: String, userInfo: UserInfo, it: String) : ParentLock? {
            val builder = HttpRequester.RequestBuilder(ctx, AppConfig.parentLockUrl()).setService("appapi")
                .setMethod(1).setParameters(
                    listOf(
                        NameValuePair("session_id", sessionId),
                        NameValuePair("user_ids",arrayOf(userInfo.userId).joinToString(separator = ",")),
                        NameValuePair("fields",arrayOf("parent_lock_status","parent_lock_number").joinToString(separator = ","))
                    )
                )
            val body = builder.execute().bodyString()
            var lock: ParentLock? = null
            if (body.isNotEmpty()) {
                val element = JsonParser().parse(body)
                val objLock = element as JsonObject
                val users = objLock.get("users")
                if (users != null && users.isJsonArray) {
                    // Only the first entry of users is used, since the request asks for a single
                    // user.
                    lock = JsonHelper.fromJsonElement(ParentLock::class.java,users.asJsonArray.get(0))
                }
            }
            // Throwing instead of returning null routes the case to the error callback, so
            // lockLiveData is not set to null.
            if(lock==null){
                throw RxErrorThrowable("Not found user in lock!")
            }
            return lock
        }
    }

    @SuppressLint("CheckResult")
    fun verifyLockNumber(activity: BaseActivity,codeStr:String){
        val biz = UserBiz.getInstance()
        val sessionId = biz.getSessionId() ?: return
        activity.showLoadingDialog()
        Observable.just("")
            .map {
                verifyLockNumberRequest(activity, sessionId, codeStr, it)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RxObserver<Unit>({

                onVerifySuccess(activity, it)
            }, {

                onVerifyError(activity, it)
            }))
    }

    @SuppressLint("CheckResult")
    fun updateLockNumber(activity: BaseActivity,codeStr:String){
        val biz = UserBiz.getInstance()
        val sessionId = biz.getSessionId() ?: return
        activity.showLoadingDialog()
        Observable.just("")
            .map {
                updateLockNumberRequest(activity, sessionId, codeStr, it)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RxObserver<Unit>({
                onUpdateSuccess(activity, it)
            }, {
                onUpdateError(activity, it)
            }))
    }

    @SuppressLint("CheckResult")
    fun fetchParentLock(activity: BaseActivity, codeStr: String){
        val biz = UserBiz.getInstance()
        val sessionId = biz.getSessionId() ?: return
        activity.showLoadingDialog()
        Observable.just("")
            .map {
                fetchLockRequest(activity, sessionId, codeStr, it)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RxObserver<ParentLock?>({
                onFetchLockSuccess(activity, it)
            }, {
                onFetchLockError(activity, it)
            }))
    }

    private fun verifyLockNumberRequest(activity: BaseActivity, sessionId: String, codeStr: String, it: String) {
        val builder = HttpRequester.RequestBuilder(activity, AppConfig.userApiUrl()).setService("appapi")
            .setMethod(4).setParameters(
                listOf(
                    NameValuePair("session_id", sessionId),
                    NameValuePair("rand_chars", codeStr)
                )
            )
        val body = builder.execute().bodyString()
        if (body.isNotEmpty()) {
            val result = JsonParser().parse(body) as JsonObject
            // A missing code field reads as -1 and is treated as a failure.
            val code = result.getValueOrDefault("code", -1)
            if (code == 0) {
                // postValue is needed because this runs on the io thread, where setValue is not
                // allowed.
                lockLiveData.postValue(null)
            } else {
                // If the body is empty, nothing is thrown and the lock is not cleared, yet the
                // success callback still runs.
                throw RxErrorThrowable("Verify lock number failed!")
            }
        }
    }

    private fun onVerifySuccess(activity: BaseActivity, it: Unit?) {
        activity.dismissLoadingDialog()
    }

    private fun onVerifyError(activity: BaseActivity, it: Throwable) {
        activity.dismissLoadingDialog()
    }

    /**
     * Same flow as verifyLockNumberRequest but against the lock API with lock_number; success also
     * clears lockLiveData.
     */
    private fun updateLockNumberRequest(activity: BaseActivity, sessionId: String, codeStr: String, it: String) {
        val builder = HttpRequester.RequestBuilder(activity, AppConfig.lockApiUrl()).setService("appapi")
            .setMethod(4).setParameters(
                listOf(
                    NameValuePair("session_id", sessionId),
                    NameValuePair("lock_number", codeStr)
                )
            )
        val body = builder.execute().bodyString()
        if (body.isNotEmpty()) {
            val result = JsonParser().parse(body) as JsonObject
            val code = result.getValueOrDefault("code", -1)
            if (code == 0) {
                lockLiveData.postValue(null)
            } else {
                throw RxErrorThrowable("Update lock number failed!")
            }
        }
    }

    private fun onUpdateSuccess(activity: BaseActivity, it: Unit?) {
        activity.dismissLoadingDialog()

    }

    private fun onUpdateError(activity: BaseActivity, it: Throwable) {
        activity.dismissLoadingDialog()

    }

    /**
     * The same codeStr goes as both lock_number and lock_number_restart; this returns null when
     * the body is empty or code is not 0.
     */
    private fun fetchLockRequest(activity: BaseActivity, sessionId: String, codeStr: String, it: String) : ParentLock? {
        val builder = HttpRequester.RequestBuilder(activity, AppConfig.userApiUrl()).setService("appapi")
            .setMethod(3).setParameters(
                listOf(
                    NameValuePair("session_id", sessionId),
                    NameValuePair("lock_number", codeStr),
                    NameValuePair("lock_number_restart", codeStr)
                )
            )
        val body = builder.execute().bodyString()
        if (body.isNotEmpty()) {
            val result = JsonParser().parse(body) as JsonObject
            val code = result.getValueOrDefault("code", -1)
            if (code == 0) {
                val lock = ParentLock()
                // A missing parent_lock_status reads as -1.
                lock.lockStatus = result.getValueOrDefault("parent_lock_status",-1)
                // The lock number comes from the code that was sent, not from the response.
                lock.lockNumber = codeStr
                return lock
            }
        }
        return null
    }

    private fun onFetchLockSuccess(activity: BaseActivity, it: ParentLock?) {
        activity.dismissLoadingDialog()
        // A null result from fetchLockRequest also lands here and clears the shared lock; setValue
        // is used because this runs on the main thread.
        lockLiveData.value = it
    }

    private fun onFetchLockError(activity: BaseActivity, it: Throwable) {
        activity.dismissLoadingDialog()
    }
}

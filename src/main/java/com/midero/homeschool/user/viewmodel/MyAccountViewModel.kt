/*
 * Provides account-screen helpers, almost all in the companion object. loadHistory runs two
 * blocking payment-service requests in sequence on an IO thread, consume history and then recharge
 * history. Each parses a NetResultEntity, converts its data into a bean, and posts the caller's
 * callback to App.handler. The companion also reads valid VIP statuses from UserBiz's live data,
 * loads the coin account through CoroutineHelper when logged in, and builds and opens a web page
 * URL from a domain, a subject name and a grade.
 */
package com.midero.homeschool.user.viewmodel

import http.NameValuePair
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import com.midero.homeschool.App
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.main.ui.activity.WebViewActivity
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.user.SubjectEnum
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.bean.ConsumeHistoryBean
import com.midero.homeschool.user.bean.RechargeHistoryBean
import com.midero.homeschool.user.bean.UserCoinAccount
import com.midero.homeschool.user.bean.VipStatus
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.toolkit.util.coroutine.CoroutineHelper
import com.midero.toolkit.util.JsonHelper

class MyAccountViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Each callback fires only when its response parses to a non-null bean, and then via
     * App.handler. A failed parse reports nothing to the caller.
     */
    @SuppressLint("CheckResult")
    fun loadHistory(consume: (ConsumeHistoryBean) -> Unit,
                    recharge: (RechargeHistoryBean)->Unit){
        val app = getApplication<App>()
        // Load consume history, then recharge history, on a background thread
        Observable.just("").map {
            loadConsumeHistory(app,consume,it)
        }.map {
            loadRechargeHistory(app,recharge,it)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            ignoreResult(it)
        }
    }

    companion object {

        private fun loadConsumeHistory(app: App, consume: (ConsumeHistoryBean) -> Unit, it: String): String {
            // perPage Integer.MAX_VALUE with currentPage 0 asks for the whole history as one page.
            val result = HttpRequester.RequestBuilder(app, AppConfig.getConsumeHistoryUrl())
                .setService("payment")
                .setMethod(1)
                .setParameters(
                    listOf(
                        NameValuePair("perPage", Integer.MAX_VALUE.toString()),
                        NameValuePair("currentPage", "0")
                    )
                )
                .execute()
            val entity = NetResultEntity.parse(result)
            val bean = JsonHelper.fromJsonString(ConsumeHistoryBean::class.java, entity.dataAsString)
            // A null bean drops the callback silently, and the chain still goes on to the next
            // step.
            if (bean != null) {
                app.handler.post {
                    consume(bean)
                }
            }
            return ""
        }

        private fun loadRechargeHistory(app: App, recharge: (RechargeHistoryBean)->Unit, it: String): String {
            val result = HttpRequester.RequestBuilder(app, AppConfig.getRechargeHistoryUrl())
                .setService("payment")
                .setMethod(1)
                .setParameters(
                    listOf(
                        NameValuePair("perPage", Integer.MAX_VALUE.toString()),
                        NameValuePair("currentPage", "0")
                    )
                )
                .execute()
            val entity = NetResultEntity.parse(result)
            val bean = JsonHelper.fromJsonString(RechargeHistoryBean::class.java, entity.dataAsString)
            if (bean != null) {
                app.handler.post {
                    recharge(bean)
                }
            }
            return ""
        }

        private fun ignoreResult(s: String) {

        }

        /**
         * Always returns a fresh list. It is empty when the live data has no value yet or
         * findValidFlowVipStatus returns null.
         */
        fun getValidVipStatuses(): MutableList<VipStatus.VipMemberStatus> {
            val data = ArrayList<VipStatus.VipMemberStatus>()
            val status = UserBiz.getInstance().getVipStatusLiveData().value
                ?: return data
            status.findValidFlowVipStatus()?.let { subdata ->
                data.addAll(subdata)
            }
            return data
        }

        @SuppressLint("CheckResult")
        fun loadUserCoinInfo(ctx: Context, complete: (UserCoinAccount?) -> Unit) {
            // When logged out, complete is never invoked. It is also skipped when the parsed
            // account is null, so callers cannot rely on it firing, and it never receives null
            // here despite the nullable type.
            if (UserBiz.getInstance().isLoggedIn()) {
                CoroutineHelper.launchAsync(asyncFunc = {
                    val result = HttpRequester.RequestBuilder(ctx, AppConfig.getUserCoinAccountUrl())
                        .setService("payment")
                        .setMethod(1)
                        .execute()
                    val entity = NetResultEntity.parse(result)
                    JsonHelper.fromJsonElement(UserCoinAccount::class.java, entity.data)
                }, observer = {
                    if (null != it) {
                        complete(it)
                    }
                })
            }
        }

        fun openWebPage(activity: BaseActivity, openWebBean: WebViewContract.OpenNewWebPage, domain: String, s: String?, i: Int) {
            // Mutates the caller's bean before it is passed on to WebViewActivity.
            openWebBean.headBarTransparent = true
            openWebBean.titleBarVisible = false
            // For example, domain "d", s null and i 3 give "d?name=" plus CHINESE.subjectName plus
            // "&grade=3". An empty s falls back the same way, and s is appended without URL
            // encoding.
            openWebBean.url = StringBuilder()
                .append(domain)
                .append("?")
                .append("name=")
                .append(if (null == s || s.isEmpty()) SubjectEnum.CHINESE.subjectName else s)
                .append("&")
                .append("grade=")
                .append(i).toString()
            WebViewActivity.start(activity, openWebBean)
        }
    }

}

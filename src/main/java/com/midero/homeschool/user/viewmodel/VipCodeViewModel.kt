/*
 * Redeems two kinds of codes through the "go-discovery" service: a spree discount code, whose
 * success message is shown as a toast, and a study card code, whose success opens a card dialog.
 * Each method shows a loading dialog, runs the request inside RxHelper.execute, and parses the
 * response into a NetResultEntity. It then passes that result to a handler that dismisses the
 * loading dialog first. A null code is sent as an empty cdKey. Results that carry an error show
 * its message; results that neither succeed with data nor report an error end silently.
 */
package com.midero.homeschool.user.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.google.gson.JsonNull
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.main.ui.SubjectTheme
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.user.ui.fragment.VipGetCardDialogFragment
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.homeschool.util.showToast
import com.midero.toolkit.thirdparty.reactivex.RxHelper
import com.midero.toolkit.thirdparty.reactivex.RxObserver
import com.midero.toolkit.util.getValueOrDefault
import http.NameValuePair

class VipCodeViewModel(application: Application): AndroidViewModel(application){

    @SuppressLint("CheckResult")
    fun getSpreeDiscount(activity: BaseActivity, code: String?){
        activity.showLoadingDialog()
        RxHelper.execute<NetResultEntity>({
            val parameters = mutableListOf(
                NameValuePair("cdKey",code ?: ""))
            val builder = HttpRequester.RequestBuilder(activity, AppConfig.spreeDiscountUrl())
                .setService("go-discovery").setParameters(parameters).setMethod(3)

            val response = builder.execute()
            NetResultEntity.parse(response)
        }, RxObserver<NetResultEntity>({
            onSpreeDiscountResult(activity, it)
        }))
    }

    private fun onSpreeDiscountResult(activity: BaseActivity, it: NetResultEntity?) {
        activity.dismissLoadingDialog()
        // Success counts only when data is present and is not JSON null; a successful response
        // with null data falls through to the error check.
        if(it != null && it.isSuccess && it.data !is JsonNull){
            val data = it.data
            // A missing message field gives an empty string, so an empty toast is shown.
            val message = data?.asJsonObject.getValueOrDefault("message", "")
            activity.showToast(message)
        } else if (it != null && it.hasError()) {
            activity.showToast(it.errorMessage)
        }
    }

    @SuppressLint("CheckResult")
    fun getStudyCardDiscount(activity: BaseActivity, code:String?){
        activity.showLoadingDialog()
        RxHelper.execute<NetResultEntity>({
            val parameters = mutableListOf(NameValuePair("cdKey",code ?: ""))
            val builder = HttpRequester.RequestBuilder(activity, AppConfig.studyCardDiscountUrl())
                .setService("go-discovery").setParameters(parameters).setMethod(3)
            val response = builder.execute()
            NetResultEntity.parse(response)
        }, RxObserver<NetResultEntity>({ onStudyCardDiscountResult(activity, it) }))
    }

    private fun onStudyCardDiscountResult(activity: BaseActivity, it: NetResultEntity?) {
        activity.dismissLoadingDialog()
        if(it != null && it.isSuccess && it.data !is JsonNull){
            val data = it.data
            // When data is null or has no subject field, subjectName is null or empty and matches
            // neither subject, so the else branch is chosen.
            val subjectName = data?.asJsonObject?.getValueOrDefault("subject", "")
            val cardContent = VipGetCardDialogFragment.CardContent()
            // card image depends on the subject of the redeemed card
            cardContent.imageId = when {
                subjectName.equals(SubjectTheme.LANGUAGE.subjectName) -> R.mipmap.card_exchange_chinese_succeed
                subjectName.equals(SubjectTheme.MATHEMATICS.subjectName) -> R.mipmap.card_exchange_math_succeed
                else ->  R.color.white
            }
            VipGetCardDialogFragment.show(activity, cardContent)
        } else if (it != null && it.hasError()) {
            activity.showToast(it.errorMessage)
        }
    }
}

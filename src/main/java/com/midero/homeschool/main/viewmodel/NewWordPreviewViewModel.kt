/*
 * Fetches the new-word preview count for the chapter and content currently chosen in the shared
 * VipStudyViewModel. loadNewWordPreview runs fetchNewWordPreview on an io thread and returns to
 * the main thread, where notifyNewWordPreview hands a non-null result to the caller's callback.
 * The callback fires at most once per call and never when loading fails.
 */
package com.midero.homeschool.main.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.main.bean.NewWordPreviewCount
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.toolkit.util.JsonHelper
import http.NameValuePair
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NewWordPreviewViewModel(application: Application) : AndroidViewModel(application) {
    private fun fetchNewWordPreview(
        activity: BaseActivity,
        learningListId: String,
        contentId: String,
        key: String
    ): NewWordPreviewCount? {
        // The two ids go in as path parameters to the go-discovery service, and the data part of
        // the parsed result is turned into a NewWordPreviewCount.
        val res = HttpRequester
            .RequestBuilder(activity, AppConfig.getLearningUrl())
            .setService("go-discovery")
            .setMethod(1)
            .setPathParams(listOf(
                NameValuePair("learningListId", learningListId),
                NameValuePair("contentId", contentId)
            ))
            .execute()
        val entity = NetResultEntity.parse(res)
        return JsonHelper.fromJsonElement(NewWordPreviewCount::class.java, entity.data)
    }

    private fun notifyNewWordPreview(
        complete: (data: NewWordPreviewCount) -> Unit,
        it: NewWordPreviewCount?
    ) {
        it?.let {
            complete.invoke(it)
        }
    }

    @SuppressLint("CheckResult")
    fun loadNewWordPreview(
        activity: BaseActivity,
        complete: ((data: NewWordPreviewCount) -> Unit)
    ) {
        val curChapter = VipStudyViewModel.getShare().curSelChapter
        val curContent = VipStudyViewModel.getShare().curSelContent
        val learningListId = curChapter?.id
        val contentId = curContent?.id
        // With no chapter or content selected no request is made, and complete is never called.
        if (learningListId != null && contentId != null) {
            Observable
                .just("")
                .map {
                    fetchNewWordPreview(activity, learningListId, contentId, it)
                }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    notifyNewWordPreview(complete, it)
                }, {
                    // Network or parse failures end here, so the caller gets no callback.
                    ignoreError(it)
                })
        }
    }

    // Load errors are ignored
    private fun ignoreError(it: Throwable?) {}
}

/*
 * Loads the textbook and reference book lists for the edition settings screen and records the
 * chosen reference book. Each network call runs through RxHelper, and results come back through
 * callbacks. loadTextbooks fills textbooks, and buildCoverViews turns that list into rounded cover
 * images kept in coverViews, so the load has to succeed before the covers are built. Requests go
 * to the go-discovery service with the user's current grade read from UserBiz. The companion
 * helpers take a Context, so they can be called without a view model instance.
 */
package com.midero.homeschool.main.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.midero.homeschool.App
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.main.bean.ReferenceBook
import com.midero.homeschool.main.bean.TextbookInfo
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.user.GradeEnum
import com.midero.homeschool.user.GradeOptHelper
import com.midero.homeschool.user.SubjectEnum
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.homeschool.view.AdmireImageView
import com.midero.toolkit.thirdparty.reactivex.RxErrorThrowable
import com.midero.toolkit.thirdparty.reactivex.RxHelper
import com.midero.toolkit.thirdparty.reactivex.RxObserver
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.dpToPxFloat
import com.midero.toolkit.util.toJsonString
import http.NameValuePair
import preference.PreferenceHelper
import java.util.Locale

class EditionSettingViewModel(application: Application) : AndroidViewModel(application) {

    private val gradeOptHelper = GradeOptHelper()

    val textbooks: ArrayList<TextbookInfo> = ArrayList()
    val coverViews: MutableList<AdmireImageView> = ArrayList()
    var selectedGrade: Int = 0

    fun selectTextbook(info: TextbookInfo) {

    }

    /**
     * The request runs in the first lambda. If the textbooks list comes back null the lambda
     * throws, so the failure lambda reports null and textbooks keeps its old contents.
     */
    fun loadTextbooks(subject: String, volume: String, complete: (result: ArrayList<TextbookInfo>?) -> Unit) {
        RxHelper.execute({
            val grade = UserBiz.getInstance().getGrade(getApplication<App>())
            val resp = HttpRequester.RequestBuilder(
                    getApplication<App>(), AppConfig.instance.getTextbookListUrl())
                    .setService("go-discovery")
                    .setMethod(1)
                    .setParameters(listOf(
                            NameValuePair("grade", grade.toString()),
                            NameValuePair("volume", volume),
                            NameValuePair("subject", subject)))
                    .execute()
            val result = NetResultEntity.parse(resp)
            JsonHelper.fromJsonElementToList(result.data?.asJsonObject?.get("textbooks"), object : TypeToken<ArrayList<TextbookInfo>>() {})
                    ?: throw RxErrorThrowable("data is null ")
        }, RxObserver<ArrayList<TextbookInfo>>({
            // Only a successful load replaces the cached list that buildCoverViews reads.
            textbooks.clear()
            textbooks.addAll(it)
            complete.invoke(it)
        }) { complete.invoke(null) })
    }

    companion object {
        /**
         * Builds the preference key under which a logged-out user's reference book id is stored. A
         * subject matching an enum entry named MATH gives VP_MATH_REFERENCE_BOOK_ID, and every
         * unmatched subject shares VP_UNKNOWN_REFERENCE_BOOK_ID.
         */
        fun subjectReferenceBookKey(subject: String): String {
            val subEntity = SubjectEnum.findSubject(subject)
            val subName = subEntity?.name ?: "unknown"
            return String.format("VP_%s_REFERENCE_BOOK_ID", subName.uppercase(Locale.getDefault()))
        }

        /**
         * Sends the request and returns the parsed response synchronously on the calling thread;
         * setReferenceBook calls it inside RxHelper.execute.
         */
        fun requestReferenceBookDetail(ctx: Context, rbId: String): NetResultEntity {
            val resp = HttpRequester.RequestBuilder(
                    ctx, AppConfig.instance.getReferenceBookDetailUrl())
                    .setService("go-discovery")
                    .setMethod(2)
                    .setParameters(listOf(
                            NameValuePair("learningServerId", rbId)))
                    .execute()
            return NetResultEntity.parse(resp)
        }

        /**
         * Sends {"clear": isClear} as the JSON body and returns the parsed response synchronously
         * on the calling thread.
         */
        fun requestClearCache(ctx: Context, isClear: Boolean): NetResultEntity {
            val json = JsonObject()
            json.addProperty("clear", isClear)
            val resp = HttpRequester.RequestBuilder(
                    ctx, AppConfig.instance.getClearCacheUrl())
                    .setService("go-discovery")
                    .setMethod(2)
                    .setJsonBody(json.toJsonString())
                    .execute()
            return NetResultEntity.parse(resp)
        }
    }

    fun setReferenceBook(rb: ReferenceBook, complete: () -> Unit, onError: (() -> Unit)? = null) {
        // Without an id nothing is sent and neither callback runs.
        if (rb._id == null) return
        RxHelper.execute({ // 异步检测和设置参考书
            // For a logged-in user the server checks the choice, and its isSuccess decides the
            // result. Otherwise the id is only saved locally under the subject key, and the result
            // is still true. The save is skipped when the subject is null.
            if (UserBiz.getInstance().isLoggedIn()) {
                requestReferenceBookDetail(getApplication<App>(), rb._id!!).isSuccess
            } else {
                val subject = rb.basicInfo?.subject
                if (subject != null) {
                    PreferenceHelper.put(getApplication(), subjectReferenceBookKey(subject), rb._id)
                }
                true
            }
        }, RxObserver<Boolean>({
            // A false result calls neither complete nor onError.
            if (it) complete.invoke()
        }) {
            if (onError != null) onError.invoke()
        })
    }

    fun changeGrade(baseActivity: BaseActivity, complete: () -> Unit) {
        // Both callback arguments are ignored, and complete runs only if a grade is set
        // afterwards.
        gradeOptHelper.changeGrade(baseActivity) { _, _ ->
            val r = MainViewModel.isGradeSet(baseActivity)
            if (r) complete.invoke()
        }
    }

    fun getGradeName(): String {
        val grade = UserBiz.getInstance().getGrade(getApplication<App>())
        val gradeEnum = GradeEnum.findGradeInfo(grade)
        // Returns an empty string when the stored grade matches no GradeEnum entry.
        return gradeEnum?.gradeInfo ?: ""
    }

    fun buildCoverViews(ctx: BaseActivity): MutableList<AdmireImageView> {
        coverViews.clear()
        // When the activity is destroyed, the list is cleared only if its first cover still
        // belongs to that activity, so a list rebuilt by a newer activity is kept. An empty list
        // has nothing to clear.
        ctx.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY && coverViews.firstOrNull()?.context === ctx) coverViews.clear()
            }
        })
        // The 6 dp corner radius is converted once and used for all four corners of every cover.
        val real = dpToPxFloat(ctx, 6f)
        for (book in textbooks) {
            val cover= AdmireImageView(ctx)
            cover.setFailImg(R.mipmap.default_book_cover)
            cover.setImage(book.basicInfo?.cover)
            cover.setCornersRadius(real,real,real,real)
            coverViews.add(cover)
        }
        // Returns the same list object held in coverViews, so a later clear also empties the
        // caller's reference.
        return coverViews
    }

    /**
     * Unlike loadTextbooks, the result is not cached. It goes straight to complete, or null goes
     * to complete on failure, including a null learningServers list.
     */
    fun loadReferenceBooks(textbookId: String, subject: String, position: Int, showUse: Boolean, complete: (result: ArrayList<ReferenceBook>?) -> Unit) {
        RxHelper.execute({
            val grade = UserBiz.getInstance().getGrade(getApplication<App>())
            val resp = HttpRequester.RequestBuilder(
                    getApplication<App>(), AppConfig.instance.getReferenceBookListUrl())
                    .setService("go-discovery")
                    .setMethod(1)
                    .setParameters(listOf(
                            NameValuePair("textbookId", textbookId),
                            NameValuePair("subject", subject),
                            NameValuePair("grade", grade.toString()),
                            NameValuePair("showUse", showUse.toString())))
                    .execute()
            val result = NetResultEntity.parse(resp)
            JsonHelper.fromJsonElementToList(result.data?.asJsonObject?.get("learningServers"), object : TypeToken<ArrayList<ReferenceBook>>() {})
                    ?: throw RxErrorThrowable("data is null ")
        }, RxObserver<ArrayList<ReferenceBook>?>({
            complete(it)
        }) {
            complete(null)
        })
    }
}

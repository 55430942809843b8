/*
 * Backs the reading screens by loading a reading list, tracking the current item in a process-wide
 * ReadShare, and sending results, likes, recommendation queries and read-detail queries to the
 * server. Each loaded list is copied into both this instance's readList and the shared ReadShare,
 * so selectNextUnstudied works on whatever the last load stored. Most requests are closures that
 * run a synchronous HttpRequester call and parse a NetResultEntity. RxHelper.execute runs each
 * closure, and a deliver method unwraps the payload for the caller's listener. loadReadDataInfo
 * should run first, since it fills the shared list and the ids that uploadReadResult later reads.
 */
package com.midero.homeschool.reading.viewmodel

import android.app.Application
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.AndroidViewModel
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.midero.homeschool.App
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.reading.biz.ReadBiz
import com.midero.homeschool.reading.model.HasReadDetail
import com.midero.homeschool.reading.model.ReadBean
import com.midero.homeschool.reading.model.ReadRecommend
import com.midero.homeschool.reading.model.ReadResultBean
import com.midero.homeschool.reading.model.ReadShare
import com.midero.homeschool.reading.model.ReadSocialInfo
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.toolkit.thirdparty.reactivex.RxErrorThrowable
import com.midero.toolkit.thirdparty.reactivex.RxHelper
import com.midero.toolkit.thirdparty.reactivex.RxObserver
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.dpToPxFloat
import com.midero.toolkit.util.getValueOrDefault
import java.text.SimpleDateFormat
import http.NameValuePair

class ReadingViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds this instance's copy of the last successful load and is cleared only when a new load
     * succeeds.
     */
    private val readList = ArrayList<ReadBean>()
    /**
     * Returns the live list itself, so changes made by callers are visible here.
     */
    fun getReadList2(): ArrayList<ReadBean> {
        return readList
    }


    /**
     * Scans the shared list, not readList, and picks the lowest index whose item is not studied.
     * For example, with items [studied, unstudied, unstudied] it selects index 1. If every item is
     * studied or the list is empty, it returns false and leaves readBean and position unchanged.
     */
    fun selectNextUnstudied(): Boolean {
        val list = getShare().readList
        val indexed = list.withIndex()
        val found = indexed.firstOrNull { !it.value.studied }
        if (found != null) {
            getShare().readBean = found.value
            getShare().position = found.index
            return true
        } else {
            return false
        }
    }


    /**
     * Stores both ids in the shared state before the request, so they are kept even when the
     * request fails.
     */
    fun loadReadDataInfo(act: BaseActivity, learningListId: String?, contentId: String?,
                         complete: ((NetResultEntity?) -> Unit)?) {
        getShare().learningListId = learningListId
        getShare().contentId = contentId
        ReadBiz.instance.getReadListInfo(act, learningListId, contentId) {
            // The loading dialog is dismissed on every response, including failures and a null
            // result.
            act.dismissLoadingDialog()
            if (it?.isSuccess == true && it.data != null) {
                // The old list is cleared only after a response with data arrives, so a failed
                // load keeps the previous items.
                readList.clear()
                val type = object : TypeToken<ArrayList<ReadBean>>() {}
                val data = JsonHelper.fromJsonStringToList<ReadBean>(it.dataAsString, type)!!
                readList.addAll(data)
                getShare().readList.clear()
                getShare().readList.addAll(readList)
            }
            // The caller is invoked in every case, with the raw result, which may be null or
            // unsuccessful.
            complete?.invoke(it)
        }
    }

    /**
     * Passes straight through to ReadBiz and does not update readList or the shared state.
     */
    fun changeReadStatus(act: BaseActivity, learningListId: String?, contentId: String?,
                         readStatus: String?, complete: ((NetResultEntity?) -> Unit)?) {
        ReadBiz.instance.putReadedInfo(act, learningListId, contentId, readStatus) {
            complete?.invoke(it)
        }
    }

    /**
     * A null bean returns at once, and the listener is never called.
     */
    fun uploadReadResult(activity: BaseActivity, readShare: ReadShare, bean: ReadResultBean?, listener: ((ReadSocialInfo) -> Unit)?) {
        if (bean == null) {
            return
        }
        // The closure returns the parsed social info or throws RxErrorThrowable when the response
        // data cannot be mapped. When it throws, deliverSocialInfo is not reached through the
        // success callback. The score sent is the result's score times ten, truncated, so 8.57
        // becomes 85, and a product of 0 is sent as 1.
        val executor: () -> ReadSocialInfo = {
            val params = ArrayList<NameValuePair<String, String>>()
            params.add(NameValuePair("learningListId", readShare.learningListId ?: ""))
            params.add(NameValuePair("contentId", readShare.contentId ?: ""))
            val para = JsonObject()
            para.addProperty("textId", readShare.readBean?.id)
            para.addProperty("usedTime", bean.usedTime)
            para.addProperty("result", bean.result.toString())
            para.addProperty("resultUrl", bean.resultUrl);
            val score: Number = ((bean.result.getValueOrDefault("score", 0f)) as Number)
            val s = (score.toFloat() * 10).toInt()
            para.addProperty("score", if (s == 0) 1 else s)

            val app = activity.application as App
            para.addProperty("city", cityName)

            var builder = HttpRequester.RequestBuilder(activity, AppConfig.readUploadUrl()).
                    setService("go-discovery").setPathParams(params)
            val postJson = para.toString()
            val resp = builder.setJsonBody(postJson).setMethod(3).execute()
            val entity = NetResultEntity.parse(resp)
            val evaluateEntity = JsonHelper.fromJsonElement(ReadSocialInfo::class.java, entity.data) ?: throw (RxErrorThrowable())
            evaluateEntity
        }
        // Hands the closure to RxHelper, which passes its successful value to the listener.
        RxHelper.execute(executor, RxObserver<ReadSocialInfo>({ deliverSocialInfo(listener, it) }))
    }

    /**
     * @return the city name of current user.
     */
    val cityName: String
        get() {
            // The district wins only when its last character is the one compared below. Otherwise
            // the city is used. When the chosen text is empty, the fixed fallback label is
            // returned instead.
            val city = (getApplication<Application>() as App).gpsInfo.city
            var district = (getApplication<Application>() as App).gpsInfo.district
            val stringBuilder = StringBuilder()
            // An empty or null district gives an empty last character, which falls through to the
            // city.
            val lastChar = if (district.isNullOrEmpty()) "" else district.substring(district.length - 1, district.length)
            if (lastChar == "市") {
                stringBuilder.append(district)
            } else {
                stringBuilder.append(city)
            }
            if (stringBuilder.length == 0) {
                stringBuilder.append("未知地区")
            }
            return stringBuilder.toString()
        }

    companion object {
        /**
         * Creates one ReadShare per process on first access, under a lock, and every
         * ReadingViewModel instance shares it.
         */
        private val shareLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ReadShare()
        }

        fun getShare(): ReadShare {
            return shareLazy.value
        }

        /**
         * The doubled quotes are SimpleDateFormat escapes for literal apostrophes, so 205000 ms is
         * shown as 03'25''.
         */
        fun formatReadTime(time: Long): String {
            val format = SimpleDateFormat("mm''ss''''")
            return format.format(time)
        }

        /**
         * Sets the view's width from the duration, scaled between
         * 108dp and 200dp for one to five minutes.
         */
        fun applyWidthForDuration(view: View, lp: ViewGroup.LayoutParams, duration: Long) {
            val context = view.context
            val minWidth = context.dpToPxFloat(108f);
            val maxWidth = context.dpToPxFloat(200f);
            // Minutes are clamped to the range 1 to 5. The width is min + (max - min) / 5 *
            // minutes. For 3 minutes that is 108 + 92 / 5 * 3 = 163.2 dp, and the clamped
            // one-minute floor gives 126.4 dp.
            var minutes = duration / 1000f / 60f;
            if (minutes <= 1f) {
                minutes = 1f;
            } else if (minutes >= 5) {
                minutes = 5f;
            }

            var fWidth = minWidth + (maxWidth - minWidth) / 5 * minutes;
            lp.width = fWidth.toInt();
            view.layoutParams = lp;
        }

        /**
         * An empty readingId returns without calling the listener.
         */
        fun setReadLike(activity: BaseActivity, readingId: String, isLike: Boolean = true, listener: ((Boolean) -> Unit)) {
            if (readingId.isEmpty()) {
                return;
            }
            val executor: () -> NetResultEntity = {
                val para = JsonObject()
                para.addProperty("readingId", readingId);
                val builder = HttpRequester.RequestBuilder(activity, AppConfig.readLikeUrl()).setService("go-discovery")

                val postJson = para.toString()
                val resp = builder.setJsonBody(postJson).setMethod(3).execute()
                val entity = NetResultEntity.parse(resp)
                entity
            }
            RxHelper.execute(executor, RxObserver<NetResultEntity>({ deliverLikeResult(listener, it) }));
        }

        private fun deliverLikeResult(listener: ((Boolean) -> Unit), entity: NetResultEntity) {
            // A null data field, a JSON null, or a missing status each yield false.
            val like = entity.data?.takeIf { it !is JsonNull }?.asJsonObject?.getValueOrDefault<Boolean>("status", false) ?: false;
            listener.invoke(like);
        }
    }

    /**
     * The list may be null when the data cannot be parsed, and it is passed on unchanged.
     */
    private fun deliverRecommendList(listener: ((ArrayList<ReadRecommend>?) -> Unit), entity: NetResultEntity) {
        val type = object : TypeToken<ArrayList<ReadRecommend>>() {}
        val list = JsonHelper.fromJsonElementToList<ReadRecommend>(entity.data, type);
        listener.invoke(list);
    }

    fun loadReadRecommendList(activity: BaseActivity, textId: String, listener: ((ArrayList<ReadRecommend>?) -> Unit)) {
        // An empty textId returns without calling the listener.
        if (textId.isEmpty()) {
            return;
        }
        val executor: () -> NetResultEntity = {
            val params = ArrayList<NameValuePair<String, String>>()
            params.add(NameValuePair("textId", textId));
            var builder = HttpRequester.RequestBuilder(activity, AppConfig.readRecommendUrl()).
                    setService("go-discovery").
                    setParameters(params)
            val resp = builder.setMethod(1).execute()
            val entity = NetResultEntity.parse(resp)
            entity
        }
        RxHelper.execute(executor, RxObserver<NetResultEntity>({ deliverRecommendList(listener, it) }));
    }

    private fun deliverHasReadDetail(listener: ((HasReadDetail?) -> Unit), entity: NetResultEntity) {
        // Reads only the readingInfo field from the response data, and the result may be null.
        val detail = JsonHelper.fromJsonField(HasReadDetail::class.java, entity.dataAsString, "readingInfo");
        listener.invoke(detail);
    }

    fun loadHasReadDetail(activity: BaseActivity, textId: String?, listener: ((HasReadDetail?) -> Unit)) {
        // After this check, textId is known to be non-null inside the closure.
        if(textId.isNullOrEmpty()){
            return
        }
        val executor: () -> NetResultEntity = {
            val params = ArrayList<NameValuePair<String, String>>()
            params.add(NameValuePair("textId", textId));
            var builder = HttpRequester.RequestBuilder(activity, AppConfig.readDetailUrl()).
                    setService("go-discovery").
                    setParameters(params)
            val resp = builder.setMethod(1).execute()
            val entity = NetResultEntity.parse(resp)
            entity
        }
        RxHelper.execute(executor, RxObserver<NetResultEntity>({ deliverHasReadDetail(listener, it) }));
    }


    /**
     * The listener is optional, so a null listener drops the result silently.
     */
    private fun deliverSocialInfo(listener: ((ReadSocialInfo) -> Unit)?, info: ReadSocialInfo) {
        listener?.invoke(info)
    }

}

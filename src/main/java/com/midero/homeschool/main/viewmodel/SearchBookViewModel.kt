/*
 * Searches online books by keyword and flattens the results into typed rows for a list.
 * searchBooks runs fetchSearchResults and then buildSearchItems on an io thread and delivers the
 * rows on the main thread. The companion's helpers style text views: setNotFoundHint adds a
 * clickable span that opens a customer-service chat, and highlightKeyword colours each match of a
 * keyword.
 */
package com.midero.homeschool.main.viewmodel

import android.app.Application
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.lifecycle.AndroidViewModel
import com.google.gson.reflect.TypeToken
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.main.bean.OnlineBookSearchBean
import com.midero.homeschool.main.bean.OnlineBookSearchItemBean
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.homeschool.view.AdmireTextView.ClickableColorSpan
import com.midero.toolkit.util.JsonHelper
import app.customerservice.QiyuServiceHelper
import http.NameValuePair
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SearchBookViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        /**
         * Lives in the companion object, so the value is shared by every instance and screen.
         */
        var searchKey: String? = null

        fun setNotFoundHint(targetView: TextView) {
            val resources = targetView.context.resources
            val highlightTextColor = resources.getColor(R.color.colorAccent)
            val text = resources.getString(R.string.search_not_found_hint_str)
            val strbuilder = StringBuilder().apply {
                append(text)
            }
            val spanBuilder = SpannableString(strbuilder).apply {
                // Covers the four characters that end three before the string's end; for a
                // 20-character hint that is offsets 16 to 20.
                setSpan(
                    ClickableColorSpan(
                        highlightTextColor,
                        SearchHintClickListener()
                    ),
                    strbuilder.length - 7,
                    strbuilder.length - 3,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            targetView.text = spanBuilder
            // LinkMovementMethod is what lets the clickable span receive taps.
            targetView.movementMethod = LinkMovementMethod.getInstance()
        }

        /**
         * Highlights every non-overlapping, case-sensitive match of s in colour i. For "aaaa" and
         * "aa", matches start at 0 and 2, and index 1 is skipped because the search resumes past
         * each match. An empty text or keyword returns the text without spans.
         */
        fun highlightKeyword(oriStr: CharSequence, s: String?, i: Int): SpannableString {
            if (TextUtils.isEmpty(oriStr) || TextUtils.isEmpty(s)) {
                return SpannableString(oriStr)
            }
            val length = s?.length ?: 0
            val indexs = ArrayList<Int>()
            var index = 0
            while (true) {
                index = oriStr.toString().indexOf(s!!, index)
                if (index < 0) {
                    break
                }
                indexs.add(index)
                index += length
            }
            val spannableStr = SpannableString(oriStr)
            // indexs的大小即是s在结果中出现的次数
            for (startIndex in indexs) {
                val span = ForegroundColorSpan(i)
                spannableStr.setSpan(
                    span,
                    startIndex,
                    startIndex + length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spannableStr
        }

        class SearchHintClickListener : ClickableColorSpan.OnSpanClickListener {
            override fun onClick(widget: View) {
                // Opens the customer-service chat from the tapped view's context, with labels for
                // a product search.
                QiyuServiceHelper.instance.openServiceChat(
                    widget.context,
                    "",
                    "搜索",
                    "商品搜索"
                )
            }
        }
    }

    private fun fetchSearchResults(
        key: String,
        activity: BaseActivity,
        it: String
    ): ArrayList<OnlineBookSearchBean> {
        val parameters = ArrayList<NameValuePair<String, String>>()
        parameters.add(NameValuePair("key", key))
        val res = HttpRequester.RequestBuilder(activity, AppConfig.searchBooksUrl())
            .setParameters(parameters)
            .setMethod(1)
            .setService("discovery")
            .execute()

        val entity = NetResultEntity.parse(res)
        // Reads the category list from the info field of the response data; a null result becomes
        // an empty list.
        return JsonHelper.fromJsonFieldToList(
            "info",
            entity.dataAsString,
            object : TypeToken<ArrayList<OnlineBookSearchBean>>() {}
        ) ?: ArrayList()
    }

    /**
     * Builds, for each category with books, a title row, one row per non-null book, and a
     * more-info row when its count exceeds 3. One footer row follows when there is any row; a
     * category with 2 books and a count of 5 gives title, book, book, more and footer, 5 rows in
     * all.
     */
    private fun buildSearchItems(it: ArrayList<OnlineBookSearchBean>): ArrayList<OnlineBookSearchItemBean> {
        var item: OnlineBookSearchItemBean
        val data = ArrayList<OnlineBookSearchItemBean>()
        for (category in it) {
            // 分类里没有一本书。
            if (category.onlineBookListSize() == 0) {
                continue
            }
            item = OnlineBookSearchItemBean().apply {
                type = OnlineBookSearchItemBean.ITEM_TYPE_TITLE
                categoryId = category.categoryId
                categoryName = category.categoryName
            }
            data.add(item)
            val books = category.onlineBookList!!
            for (b in books) {
                if (b == null) {
                    continue
                }
                item = OnlineBookSearchItemBean().apply {
                    type = OnlineBookSearchItemBean.ITEM_TYPE_BOOK
                    onlineBookBean = b
                    categoryId = category.categoryId
                    categoryName = category.categoryName
                }
                data.add(item)
            }
            // 如果该分类下的书本数目大于3，就给出显示剩余的项。
            if (category.count > 3) {
                item = OnlineBookSearchItemBean().apply {
                    type = OnlineBookSearchItemBean.ITEM_TYPE_MORE_INFO
                    count = category.count
                    categoryId = category.categoryId
                    categoryName = category.categoryName
                }
                data.add(item)
            }
        }
        //如果有搜索结果，添加底部信息项。
        if (data.size > 0) {
            item = OnlineBookSearchItemBean().apply {
                type = OnlineBookSearchItemBean.ITEM_TYPE_FOOTERINFO
            }
            data.add(item)
        }
        return data
    }

    private fun invokeComplete(
        complete: (data: ArrayList<OnlineBookSearchItemBean>) -> Unit,
        it: ArrayList<OnlineBookSearchItemBean>
    ) {
        complete.invoke(it)
    }

    fun searchBooks(
        activity: BaseActivity,
        key: String,
        complete: (data: ArrayList<OnlineBookSearchItemBean>) -> Unit
    ) {
        // A failure in the request or the row building is only printed, and complete is not
        // called.
        Observable.just(key)
            .map { fetchSearchResults(key, activity, it) }
            .map { buildSearchItems(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ invokeComplete(complete, it) }, { it.printStackTrace() })
    }

}

/*
 * Shows the user's frequently used books for their grade. onCreate sets the layout, makes this
 * activity the adapter's click listener and starts loadData. loadData requests the books list,
 * keeps at most ten entries from topUserUsedProducts, and either fills the adapter or shows an
 * empty view whose action posts an ActivityRequest and leaves the page. A tap on a book opens its
 * product page through DiscoveryBiz.
 */
package com.midero.homeschool.discovery.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.google.gson.reflect.TypeToken
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.bindActivityView
import com.midero.homeschool.discovery.adapter.OftenUseBookAdapter
import com.midero.homeschool.discovery.biz.DiscoveryBiz
import com.midero.homeschool.main.bean.OnlineBookBean
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.EmptyViewHelper
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.homeschool.view.AdmireListView
import com.midero.toolkit.thirdparty.reactivex.RxHelper
import com.midero.toolkit.thirdparty.reactivex.RxObserver
import com.midero.toolkit.util.JsonHelper
import chapter.ActivityRequest
import http.NameValuePair
import java.util.ArrayList
import kotlin.math.min

class OftenUseBookListActivity : BaseActivity(), OftenUseBookAdapter.OnBookClickListener {
    companion object {
        fun start(activity: BaseActivity) {
            // finishSelf = false keeps the calling page on the stack.
            ActivityStack.startActivity(activity, OftenUseBookListActivity::class.java, finishSelf = false)
        }
    }

    /**
     * Both views are bound by id and first read after setContentView in onCreate.
     */
    val listView by bindActivityView<AdmireListView>(R.id.listView)
    val emptyView by bindActivityView<RelativeLayout>(R.id.rlEmpty)

    /**
     * Created in onCreate before loadData runs, so the !! in the result handler finds it set.
     */
    private var emptyViewHelper: EmptyViewHelper? = null

    private var adapter: OftenUseBookAdapter = OftenUseBookAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_often_use_book_list)
        this.updateTitle("我的常用教辅")

        val emptyViewHelper = EmptyViewHelper(emptyView)
        this.emptyViewHelper = emptyViewHelper

        adapter.setListener(this)
        listView.setAdapter(adapter)
        loadData()
    }

    override fun onBookClick(view: View, bean: OnlineBookBean) {
        // bean.id must be non-null here, because !! throws otherwise.
        DiscoveryBiz.openProductUrl(this, bean.id!!, null, bean.categoryType, true)
    }

    private fun loadData() {
        showLoadingDialog()

        RxHelper.execute({
            val ret = HttpRequester.RequestBuilder(this,
                    AppConfig.oftenUseBooksUrl())
                    .setMethod(1)
                    .setParameters(listOf(NameValuePair("grade", UserBiz.getInstance().getGrade(this).toString())))
                    .setService("go-discovery")
                    .execute()

            NetResultEntity.parse(ret)
        }, RxObserver({
            this@OftenUseBookListActivity.dismissLoadingDialog()
            val books = ArrayList<OnlineBookBean>()
            run {
                if (it.isSuccess) {
                     // Show at most the first 10 books
                     JsonHelper.fromJsonElementToList<OnlineBookBean>(it.data?.asJsonObject?.get("topUserUsedProducts"),  object : TypeToken<ArrayList<OnlineBookBean>>(){})?.let {
                         // The list is capped at 10 entries: 14 books keep indices 0 to 9, 3 books
                         // keep all three, and an empty list stays empty.
                         books.addAll(it.subList(0, min(it.size, 10)))
                     }
                }
            }
            // A failed response and an empty list both reach this branch, so the user sees the
            // same empty view for either.
            if(books.size == 0){
                this.emptyViewHelper!!.showEmptyView(getString(R.string.often_use_empty_hint_str), true, object: EmptyViewHelper.OnDiscoveryClickListener{
                    override fun onClick() {
                        // Posts ActivityRequest(1) before leaving this page through handleBack.
                        EventBusHelper.postEvent(ActivityRequest(1))
                        this@OftenUseBookListActivity.handleBack()
                    }
                })
            } else{
                adapter.replaceItems(books)
            }
        }))
    }
}

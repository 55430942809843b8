/*
 * Shows a paged list of past products for one category and search key, fetched from the discovery
 * service and appended to a BookSearchListAdapter page by page. onCreate runs init, which reads
 * the intent extras and wires up the list, and then reload, which clears the adapter and requests
 * the first page through onLoadMore. onLoadMore advances currentPage and calls loadPage; its
 * callback passes the list to updateBookList and then to updateEmptyState. An empty page adds one
 * footer item at the end of the list, and an empty adapter replaces the list with the empty-view
 * stub.
 */
package com.midero.homeschool.main.ui.activity

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import app.binding.PastProductListBinding
import com.google.gson.reflect.TypeToken
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.main.adapter.BookSearchListAdapter
import com.midero.homeschool.main.bean.OnlineBookBean
import com.midero.homeschool.main.viewmodel.SearchBookViewModel
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.view.AdmireListView
import com.midero.homeschool.view.CompatSwipeRefreshLayout
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.coroutine.CoroutineHelper
import com.midero.toolkit.view.BaseRecyclerView
import media.MediaSessionTokenEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import http.NameValuePair

/**
 * Implements RefreshListener only for load-more, because init switches pull-to-refresh off and
 * onRefresh does nothing.
 */
class PastProductListActivity: BaseActivity(),
    CompatSwipeRefreshLayout.RefreshListener {
    /**
     * Created in init. resetPaging, updateBookList and onLoadMore dereference it with !!, so init
     * must run before any of them.
     */
    var adapter : BookSearchListAdapter? = null
        private set
    private var listView : AdmireListView? = null
    private var categoryId : String? = null
    private var searchKey : String? = null
    /**
     * The last page requested. reload sets it to 0 and onLoadMore increments it before the
     * request, so the first request asks for page 1. It also moves past pages that came back
     * empty.
     */
    private var currentPage : Int = 0

    /**
     * Inflated on first access. onCreate touches it in setContentView, so the views are attached
     * before init uses them.
     */
    val binding : PastProductListBinding by lazy { PastProductListBinding.inflate(layoutInflater) }

    override fun hideFloatingDragger(hide: Boolean) {
        if(floatingDragger == null) return
        floatingDragger?.hideCloseButton()
    }

    /**
     * Every extra is optional. A missing search_key or category_id leaves the field null, and
     * loadPage then sends an empty string. A category extra replaces the title that onCreate set
     * just before.
     */
    fun init() {
        val intent = this.intent;
        if (intent.hasExtra("search_key")) {
            this.searchKey = intent.getStringExtra("search_key");
        }
        if (intent.hasExtra("category_id")) {
            this.categoryId = intent.getStringExtra("category_id");
        }
        if (intent.hasExtra("category")) {
            this.setTitle("往期" + intent.getStringExtra("category"))
        }
        // Pull-to-refresh stays off. Only the load-more callback drives requests.
        binding.swipeRefresh.setEnabled(false);
        binding.swipeRefresh.setOptListener(this);
        listView = binding.swipeRefresh.getAdmireListView();
        listView!!.addItemDecoration(
            BaseRecyclerView.ColorDividerDecoration(
                this,
                0.5f
            )
                .enableDividers()
                .setFlags(BaseRecyclerView.left)
        )
        adapter = BookSearchListAdapter(this);
        listView!!.setAdapter(adapter);
        // Making this stub visible in updateEmptyState inflates it, and this listener then fills
        // in the not-found hint on the inflated view.
        binding.emptyView.setOnInflateListener { stub, view -> bindContactService(stub, view) }
    }

    override fun onRefresh(layout: CompatSwipeRefreshLayout) {
        // ignore
    }

    override fun onLoadMore(layout: CompatSwipeRefreshLayout) {
        // The dialog is dismissed only in the loadPage callback, so that callback must run for the
        // dialog to close.
        showLoadingDialog()
        currentPage++

        loadPage(this, currentPage, searchKey){
            dismissLoadingDialog()
            // Falls back to "" so the adapter never receives a null keyword.
            adapter!!.keyword = searchKey?:""
            updateBookList(it)
            updateEmptyState()
        }
    }

    /**
     * A non-empty page is appended. An empty or null page means the end of the list: any footer
     * already at the end is removed and one is added again, so at most one footer sits last. For
     * example, 20 books and an empty page give 21 items; a second empty page removes that footer
     * and adds it back, so the count stays 21.
     */
    fun updateBookList(results : ArrayList<OnlineBookBean>?) {
        if (results != null && results.size > 0) {
            adapter?.addAllItems(results)
        } else {
            // Remove footer item
            val itemCount = adapter!!.itemCount
            val futPosition = itemCount -1
            // With futPosition > 0, the footer is only looked for when at least two items exist.
            if (futPosition > 0) {
                val lastItem = adapter?.getItems()?.get(futPosition)
                if (BookSearchListAdapter.footTag == lastItem?.id) {
                     adapter?.getItems()?.remove(lastItem!!);
                    adapter?.notifyItemRemoved(futPosition);
                }
            }
            // No footer is added to an empty list, so updateEmptyState can still show the empty
            // view when the first page returns nothing.
            if (adapter!!.itemCount != 0) {
                val footItem = OnlineBookBean()
                footItem.id = BookSearchListAdapter.footTag;
                adapter!!.addItem(footItem);
            }
        }
    }

    /**
     * A null adapter counts as empty, so the empty view is shown.
     */
    fun updateEmptyState() {
        if (adapter == null || adapter!!.itemCount == 0) {
            binding.emptyView.visibility = View.VISIBLE
            binding.swipeRefresh.visibility = View.GONE
        } else {
            binding.emptyView.visibility = View.GONE
            binding.swipeRefresh.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        val title = getString(R.string.past_str)
        this.setTitle(title)
        init()
        // Must follow init, because reload calls resetPaging, which needs the adapter.
        reload()
    }

    override fun onStart() {
        super.onStart()
        updateFloatingDragger()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMediaSessionTokenMessage(msg: MediaSessionTokenEvent) {
    }

    /**
     * Sends one request with 20 items per page, the categoryId field and the given keywords. It
     * parses the products field of the response data into a list and passes that list to listener
     * through the observer.
     */
    fun loadPage(
        activity: BaseActivity,
        currentPage: Int,
        keywords: String?,
        listener: (ArrayList<OnlineBookBean>?)->Unit
    ) {
        CoroutineHelper.launchAsync(asyncFunc = {
            val params = ArrayList<NameValuePair<String, String>>()
            params.add(NameValuePair("currentPage", "" + currentPage))
            params.add(NameValuePair("perPage", "20"))
            params.add(NameValuePair("categoryId", categoryId?:""))
            params.add(NameValuePair("keywords", keywords?:""))
            params.add(NameValuePair("overdue", "yes"))

            val userBiz = UserBiz.getInstance();
            userBiz.getCurrentUserInfo()

            val resp = HttpRequester.RequestBuilder(activity, AppConfig.loadChannel())
                .setParameters(params)
                .setMethod(1)
                .setService("discovery")
                .execute()

            val result = NetResultEntity.parse(resp)
            val onlineProductString = result.dataAsString
            JsonHelper.fromJsonFieldToList(
                "products",
                onlineProductString,
                object : TypeToken<ArrayList<OnlineBookBean>>() {

                })
        }, observer = {
            listener(it)
        })
    }

    fun resetPaging() {
        currentPage = 0;
        adapter!!.clearItems();
    }

    fun reload() {
        resetPaging();
        onLoadMore(binding.swipeRefresh);
    }

    companion object {
        /**
         * Puts all three extras, so init finds each of them when the screen is started this way.
         */
        fun start(activity: BaseActivity, key: String, categoryId: String, category: String) {
            val bundle = Bundle().apply {
                putString("search_key", key)
                putString("category_id", categoryId)
                putString("category", category)
            }
            ActivityStack.startActivity(activity, PastProductListActivity::class.java, bundle, -1, finishSelf = false)
        }

        /**
         * Runs when the empty-view stub inflates. It does nothing if the inflated view or the
         * customer-service TextView is missing.
         */
        private fun bindContactService(stub: ViewStub?, inflated: View?) {
            if (inflated != null) {
                val contactService =
                    inflated.findViewById<TextView?>(R.id.contact_customer_service_view)
                if (contactService != null) {
                    SearchBookViewModel.setNotFoundHint(contactService)
                }
            }
        }
    }
}

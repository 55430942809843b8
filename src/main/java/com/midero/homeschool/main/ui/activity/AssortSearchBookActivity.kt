/*
 * Runs a paged keyword search for books, optionally within one category, and shows the results in
 * a list. The start extras fill the search box and the category. onCreate calls init, then
 * restartSearch, which clears the adapter and requests page 1 through onLoadMore. loadPage builds
 * the request, runs it through RxHelper, and stores the match words and overdue count in fields as
 * side effects. It then hands the product list, or null on failure, to a callback that updates the
 * past-issues row, adds products or a footer marker, and toggles the empty view. Hot-word events
 * from EventBus replace the search text and restart the search.
 */
package com.midero.homeschool.main.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import app.binding.SortSearchBookBinding
import chapter.WordHolder
import com.google.gson.reflect.TypeToken
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.main.adapter.BookSearchListAdapter
import com.midero.homeschool.main.bean.OnlineBookBean
import com.midero.homeschool.main.viewmodel.SearchBookViewModel
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.bean.UserInfo
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.homeschool.view.AdmireListView
import com.midero.homeschool.view.CompatSwipeRefreshLayout
import com.midero.toolkit.thirdparty.reactivex.RxErrorThrowable
import com.midero.toolkit.thirdparty.reactivex.RxHelper
import com.midero.toolkit.thirdparty.reactivex.RxObserver
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.view.BaseRecyclerView
import media.MediaSessionTokenEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import http.NameValuePair

class AssortSearchBookActivity : BaseActivity(), CompatSwipeRefreshLayout.RefreshListener {
    /**
     * Last requested page. 0 means nothing has been loaded yet, and onLoadMore pre-increments it,
     * so the first request is for page 1.
     */
    private var pageIndex = 0
    var adapter: BookSearchListAdapter? = null
        private set
    private var admireListView: AdmireListView? = null
    val binding: SortSearchBookBinding by lazy { SortSearchBookBinding.inflate(layoutInflater) }
    private var categoryId: String? = null
    private var category: String? = null
    private var matchWords: ArrayList<String>? = null //联想词
    /**
     * Reset to 0 before each request and overwritten inside loadPage. The load callback reads it
     * to fill the count text and to show llPast only when it is above 0.
     */
    private var overdueCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        init()
        restartSearch()
    }

    fun init() {
        intent.apply {
            if (hasExtra("search_key")) {
                binding.etSearch.setText(getStringExtra("search_key"))
            }
            if (hasExtra("category_id")) {
                categoryId = getStringExtra("category_id")
            }
            // When the category extra is present, the category label is shown and both titles use
            // its value, prefixed with the current-issue and past-issue wording.
            if (hasExtra("category")) {
                binding.tvCategory.visibility = View.VISIBLE
                category = getStringExtra("category")
                binding.tvCategory.text = "当期${category}"
                binding.tvPastTitle.text = "往期${category}"
            }
        }

        binding.swipeRefreshLayout.apply {
            // Pull-to-refresh is off and onRefresh is empty. Registering this activity as the
            // listener sends paging requests to onLoadMore.
            isEnabled = false
            setOptListener(this@AssortSearchBookActivity)
            this@AssortSearchBookActivity.admireListView = getAdmireListView()
            admireListView?.let {
                it.addItemDecoration(
                    BaseRecyclerView.ColorDividerDecoration(
                        this@AssortSearchBookActivity, 0.5f
                    )
                        .enableDividers()
                        .setFlags(BaseRecyclerView.left)
                )
            }
        }
        with(binding.etSearch) {
            setHint(this@AssortSearchBookActivity.getString(R.string.search_hint_1_str))
            // Puts the cursor after any prefilled search key.
            setSelection(text.toString().length)
            setOnKeyListener { v, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (KeyEvent.KEYCODE_SEARCH == keyCode || KeyEvent.KEYCODE_ENTER == keyCode) {
                        restartSearch()
                        true
                    } else {
                        false
                    }
                } else {
                    false
                }
            }
            adapter = BookSearchListAdapter(this@AssortSearchBookActivity)
            admireListView?.setAdapter(adapter)
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?, start: Int, count: Int, after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Clearing the box empties the list and hides the results, category label, empty
                // view and past row. Non-empty edits do not search; only the key listener or a
                // hot-word event does.
                override fun afterTextChanged(s: Editable?) {
                    val key = this@with.text.toString()
                    if (TextUtils.isEmpty(key)) {
                        resetPaging()
                        binding.emptyView.visibility = View.GONE
                        binding.tvCategory.visibility = View.GONE
                        binding.swipeRefreshLayout.visibility = View.GONE
                        binding.llPast.visibility = View.GONE
                    }
                }
            })
        }
        // The empty view is inflated on first use, which happens when updateEmptyState makes it
        // visible. Its not-found hint text is set at that moment.
        binding.emptyView.setOnInflateListener { stub, inflated ->
            inflated?.findViewById<TextView>(R.id.contact_customer_service_view)?.let {
                SearchBookViewModel.setNotFoundHint(it)
            }
        }
        binding.tvCancel.setOnClickListener {
            handleBack()
        }
        binding.rlPast.setOnClickListener {
            // Passes the adapter's keyword, which is the text at the time of the last completed
            // load, not necessarily the current box text. adapter is already set by the time this
            // click can run.
            PastProductListActivity.start(this, adapter!!.keyword, categoryId ?: "", category ?: "")
        }
    }

    override fun onLoadMore(layout: CompatSwipeRefreshLayout) {
        showLoadingDialog()
        // Example: after restartSearch, pageIndex goes from 0 to 1. The next load-more goes from 1
        // to 2.
        val pageNo = ++pageIndex
        overdueCount = 0
        loadPage(this, pageNo, binding.etSearch.text.toString()) { products ->
            dismissLoadingDialog()
            adapter?.keyword = binding.etSearch.text.toString()
            // Fills the past-count format string with the overdue count from the response just
            // handled.
            binding.tvCount.text = String.format(getString(R.string.past_count_str), overdueCount)
            binding.llPast.visibility = if (overdueCount > 0) View.VISIBLE else View.GONE
            applyProducts(products)
            updateEmptyState()
        }
    }

    override fun onRefresh(layout: CompatSwipeRefreshLayout) {}
    /**
     * Fetches one page of 20 products for key within the current categoryId, which is sent as an
     * empty string if unset. onDelivered receives the product list, or null when the request or
     * parsing fails.
     */
    fun loadPage(
        activity: BaseActivity, pageNo: Int, key: String, onDelivered: (ArrayList<OnlineBookBean>?) -> Unit
    ) {
        RxHelper.execute<ArrayList<OnlineBookBean>>({
            val params: ArrayList<NameValuePair<String, String>> = ArrayList<NameValuePair<String, String>>()
            params.add(NameValuePair("currentPage", "" + pageNo))
            params.add(NameValuePair("perPage", "20"))
            params.add(NameValuePair("categoryId", categoryId ?: ""))
            params.add(NameValuePair("keywords", key))
            val userInfo: UserInfo? = UserBiz.getInstance().getCurrentUserInfo()
            if (userInfo != null) {
                // A grade of 0 counts as unset, so the preference parameter is left out. For
                // example, grade 3 is sent as "3".
                val grade = if (userInfo.grade == 0) null else "" + userInfo.grade
                if (!TextUtils.isEmpty(grade)) {
                    params.add(NameValuePair("[preference]grade", grade ?: ""))
                }
            }
            val responseEntity = HttpRequester.RequestBuilder(activity, AppConfig.assortSearchUrl()).setParameters(params)
                .setMethod(1)
                .setService("discovery")
                .execute()
            // matchWords and overdueCount are written before products are read. A missing products
            // field throws, so the observer's error branch calls onDelivered(null) while those two
            // fields keep the values just parsed.
            val entity: NetResultEntity = NetResultEntity.parse(responseEntity)
            matchWords = JsonHelper.fromJsonFieldToList("matchWords", entity.dataAsString, object : TypeToken<ArrayList<String>>() {})
            overdueCount = JsonHelper.fromJsonField(Int::class.java, entity.dataAsString, "overdueCount") ?: 0
            JsonHelper.fromJsonFieldToList("products", entity.dataAsString, object : TypeToken<ArrayList<OnlineBookBean>>() {})
                ?: throw RxErrorThrowable("AssortSearchBookActivity->loadMore")
        }, RxObserver<ArrayList<OnlineBookBean>>({ onDelivered(it) }, { onDelivered(null) }))
    }

    override fun onStart() {
        super.onStart()
        updateFloatingDragger()
    }

    override fun hideFloatingDragger(systemHide: Boolean) {
        // Only hides the close button; systemHide is not used.
        if (floatingDragger == null) {
            return
        }
        floatingDragger?.hideCloseButton()
    }

    fun applyProducts(products: ArrayList<OnlineBookBean>?) {
        // On null or empty input, the footer is removed if present and then appended again.
        // Example: 5 books plus the footer give itemCount 6, so index 5 is removed and re-added.
        // With an empty list, footTag is -1 and no footer is added, so updateEmptyState can show
        // the empty view.
        if (products == null || products.size <= 0) {
            // No more data: move the footer item to the end of a non-empty list
            val footTag = adapter!!.itemCount - 1
            if (footTag > 0) {
                val footProduct: OnlineBookBean? = adapter?.getItems()?.get(footTag)
                if (BookSearchListAdapter.footTag == footProduct?.id) {
                    adapter?.getItems()?.remove(footProduct)
                    adapter?.notifyItemRemoved(footTag)
                }
            }
            if (adapter?.itemCount != 0) {
                val footProduct = OnlineBookBean()
                footProduct.id = BookSearchListAdapter.footTag
                adapter?.addItem(footProduct)
            }
        } else {
            // A non-empty page is appended after the existing items, including any footer added by
            // an earlier empty page.
            adapter?.addAllItems(products)
        }
    }

    fun updateEmptyState() {
        // The footer counts as an item, so the empty view appears only when the list holds nothing
        // at all.
        if ((adapter?.itemCount ?: 0) == 0) {
            binding.emptyView.visibility = View.VISIBLE
            binding.tvCategory.visibility = View.GONE
            binding.swipeRefreshLayout.visibility = View.GONE
        } else {
            binding.emptyView.visibility = View.GONE
            binding.tvCategory.visibility = View.VISIBLE
            binding.swipeRefreshLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Clears paging state so the next onLoadMore requests page 1.
     */
    fun resetPaging() {
        pageIndex = 0
        adapter?.clearItems()
    }

    fun restartSearch() {
        resetPaging()
        onLoadMore(binding.swipeRefreshLayout)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSearchHotWordMessage(message: WordHolder) {
        binding.etSearch.clearFocus()
        binding.etSearch.setText(message.word)
        restartSearch()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMediaSessionTokenMessage(message: MediaSessionTokenEvent) {}

    companion object {
        /**
         * Always puts all three extras, so init treats the category as present and shows its label
         * even when an empty string is passed.
         */
        fun start(activity: BaseActivity, key: String, categoryId: String, category: String) {
            ActivityStack.startActivity(
                activity, AssortSearchBookActivity::class.java, Bundle().apply {
                    putString("search_key", key)
                    putString("category_id", categoryId)
                    putString("category", category)
                }
            )
        }
    }
}

/*
 * Runs a book search screen: the user types a term and presses Enter or Search, or picks a hot
 * word, and the results fill a list with four kinds of row. Every search clears the adapter, then
 * calls search(). search() stores the term in the shared SearchBookViewModel.searchKey and asks
 * the view model for items, which arrive in a callback that fills the adapter and switches between
 * the list and an empty state. The term must be stored before rows bind, because book rows
 * highlight it and footer rows pass it on to the category search. A click on a book row posts an
 * OnlineBookHolder on the event bus, which this activity receives to open the book's detail page.
 */
package com.midero.homeschool.main.ui.activity

import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.binding.Search2Binding
import chapter.OnlineBookHolder
import chapter.WordHolder
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.main.ui.fragment.HotSearchFragment
import com.midero.homeschool.base.ClickableViewHolder
import com.midero.homeschool.base.DefaultListAdapter
import com.midero.homeschool.discovery.biz.DiscoveryBiz
import com.midero.homeschool.main.bean.OnlineBookBean
import com.midero.homeschool.main.bean.OnlineBookSearchItemBean
import com.midero.homeschool.main.viewmodel.SearchBookViewModel
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.view.AdmireImageView
import com.midero.homeschool.view.AdmireListView
import com.midero.homeschool.view.CompatSwipeRefreshLayout
import com.midero.toolkit.util.KeyboardUtil
import media.MediaSessionTokenEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchBookAct : BaseActivity(), CompatSwipeRefreshLayout.RefreshListener{

    companion object {
        fun start(activity: BaseActivity) {
            ActivityStack.startActivity(activity, SearchBookAct::class.java, null)
        }
    }
    /**
     * Inflated on first access; onCreate touches it in setContentView before init runs, so the
     * views exist when init wires them.
     */
    val vBinding by lazy { Search2Binding.inflate(layoutInflater) }
    /**
     * Assigned only in init from the swipe layout; reading it before init throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mBookList: AdmireListView
    /**
     * Created in init; callers use safe calls, so before init they do nothing, and
     * updateEmptyState treats a null adapter as empty.
     */
    private var adapter: SearchBookListAdapter? = null
    val viewModel by viewModels<SearchBookViewModel>()

    /**
     * Only the close button is hidden; the immediately flag is not read.
     */
    public override fun hideFloatingDragger(immediately: Boolean) {
        if (floatingDragger == null) {
            return
        }
        floatingDragger?.let {
            it.hideCloseButton()

        }
    }

    fun init() {
        vBinding.swipeRefresh.isEnabled = false
        vBinding.swipeRefresh.setOptListener(this)
        mBookList = vBinding.swipeRefresh.getAdmireListView()
        vBinding.searchEditText.hint = getString(R.string.search_hint_1_str)
        // The listener returns true only for the search keys, so other keys keep their normal
        // editing behaviour.
        vBinding.searchEditText.setOnKeyListener { v, keyCode, event -> onSearchKey(v, keyCode, event)}
        adapter= SearchBookListAdapter()
        mBookList.adapter = adapter
        // Acts only when the text becomes empty: it clears the rows and hides both the list and
        // the empty state. Typing a non-empty term does not search; that waits for a key press or
        // a hot word.
        vBinding.searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(vBinding.searchEditText.getText().toString())) {
                    clearSearchResults()
                    vBinding.emptyState.root.visibility = View.GONE
                    vBinding.swipeRefresh.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // The lookup can return null when the layout lacks this view, and the hint is set only
        // when it is present.
        val contactServiceView = findViewById<TextView>(R.id.contact_customer_service_view)
        if (contactServiceView != null) {
            SearchBookViewModel.setNotFoundHint(contactServiceView)
        }
        // The cancel button leaves the screen through handleBack rather than clearing the text.
        vBinding.cancelButton.setOnClickListener {
            onSearchButtonClick(it)
        }
    }

    /**
     * A null or empty result leaves the adapter as it is. Callers clear it first, so an empty
     * result gives itemCount 0 and shows the empty state.
     */
    fun showSearchResult(items: ArrayList<OnlineBookSearchItemBean>?) {

        if (items !=null && items.size != 0) {
            adapter?.replaceItems(items)
        }
        updateEmptyState()
    }

    /**
     * Action 0 is ACTION_DOWN; checking only the down event keeps one key press from submitting
     * twice, once for down and once for up.
     */
    private fun onSearchKey(view: View, keyCode: Int, event: KeyEvent):Boolean {
        // 84: KEYCODE_SEARCH, 66: KEYCODE_ENTER
        if (event.getAction() == 0 && (84 == keyCode || 66 == keyCode)) {
            onSearchSubmit()
            return true
        }
        return false
    }
    private fun onSearchButtonClick(view: View) {
        handleBack()
    }
    /**
     * Keeps exactly one of the list and the empty state visible, chosen by whether the adapter has
     * rows.
     */
    private fun updateEmptyState() {
        if (adapter == null || adapter!!.itemCount == 0) {
            vBinding.swipeRefresh.setVisibility(View.GONE)
            vBinding.emptyState.root.setVisibility(View.VISIBLE)
            return
        }
        vBinding.swipeRefresh.setVisibility(View.VISIBLE)
        vBinding.emptyState.root.setVisibility(View.GONE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(vBinding.root)
        init()
        // A new fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, and it is not replaced.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.hotSearchContainer, HotSearchFragment()).commit()
        }
    }

    /**
     * Runs once the base class reports layout complete; the field then takes focus and the
     * keyboard opens so the user can type at once.
     */
    public override fun onGlobalLayoutComplete(rootView: View) {
        super.onGlobalLayoutComplete(rootView)
        vBinding.searchEditText.requestFocus()
        KeyboardUtil.showKeyboard(vBinding.searchEditText)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onMediaSessionTokenMessage(msg: MediaSessionTokenEvent) {
        if (floatingDragger != null) {
            updateFloatingDragger()
        }
    }

    /**
     * Receives the event that BookViewHolder posts when a row is clicked, and opens that book on
     * the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSearchBookSelMessage(message: OnlineBookHolder) {
        openBookDetail(message.book)
    }

    /**
     * 热词点击事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSearchHotWordMessage(msg: WordHolder) {
        // The word is non-empty, so the text watcher does not clear the list. The list is
        // cleared here before search() runs.
        vBinding.searchEditText.clearFocus()
        vBinding.searchEditText.setText(msg.word)
        clearSearchResults()
        search()
    }

    override fun onStart() {
        super.onStart()
        updateFloatingDragger()
    }

    public override fun onRefresh(layout: CompatSwipeRefreshLayout) {
    }

    public override fun onLoadMore(layout: CompatSwipeRefreshLayout) {
    }
    
    /**
     * Clearing first means stale rows never mix with new ones and an empty response ends in the
     * empty state.
     */
    fun onSearchSubmit() {
        clearSearchResults()
        search()
    }

    /**
     * A null book is ignored; a missing id is passed on as an empty string.
     */
    fun openBookDetail(book: OnlineBookBean?) {
        if (book != null) {
            DiscoveryBiz.openProductUrl(this@SearchBookAct, book.id ?: "", categoryType =  book.categoryType)
        }
    }

    fun clearSearchResults() {
        adapter?.clearItems()
    }

    fun search() {
        // Stored in the companion before the request, so rows bound from this result read the same
        // term.
        SearchBookViewModel.searchKey = vBinding.searchEditText.getText().toString()
        // The callback dismisses the loading dialog before filling the list.
        viewModel.searchBooks(this, SearchBookViewModel.searchKey ?: ""){
            dismissLoadingDialog()
            showSearchResult(it)
        }
    }
    
    /**
     * Each row's view type comes from its item's type field. The three known constants map to
     * title, footer and contact rows, and any other value becomes a book row.
     */
    class SearchBookListAdapter: DefaultListAdapter<OnlineBookSearchItemBean>() {

        companion object {}

        override fun getItemViewType(position: Int): Int {
            return getItems()[position].type
        }
        
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (OnlineBookSearchItemBean.ITEM_TYPE_TITLE == viewType) {
                var v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_item_search_book_category_title, parent, false)
                // The cast requires the title layout's root to be a TextView; any other root
                // throws ClassCastException.
                val itemView = v as TextView
                return CategoryTitleViewHolder(itemView)
            } else if (OnlineBookSearchItemBean.ITEM_TYPE_MORE_INFO == viewType) {
                var v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_item_search_book_category_footer, parent, false)
                return FooterViewHolder(v)
            } else if (OnlineBookSearchItemBean.ITEM_TYPE_FOOTERINFO == viewType) {
                var v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_item_search_book_contact_customer, parent, false)
                return ContactViewHolder(v)
            } else {
                var v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_item_search_book, parent, false)
                return BookViewHolder(v)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The holder casts below rely on onCreateViewHolder using the same type mapping. A
            // book row needs a non-null onlineBookBean, or the !! throws.
            var item = getItems()!![position]

            if (OnlineBookSearchItemBean.ITEM_TYPE_TITLE == getItemViewType(position)) {
                (holder as CategoryTitleViewHolder).bindCategoryTitle(item)
            } else if (OnlineBookSearchItemBean.ITEM_TYPE_MORE_INFO == getItemViewType(position)) {
                (holder as FooterViewHolder).bindMoreInfo(item)
            } else if (OnlineBookSearchItemBean.ITEM_TYPE_FOOTERINFO == getItemViewType(position)) {
                (holder as ContactViewHolder).bindFooter(item)
            } else {
                (holder as BookViewHolder).bindBook(getItems()!![position].onlineBookBean!!)
            }
        } 
    }

    /**
     * A click opens the category search with the shared search key and this row's category; an id
     * or name that is null becomes an empty string.
     */
    class FooterViewHolder: ClickableViewHolder<OnlineBookSearchItemBean> {
        private var countView: TextView
        private val resources: Resources
        /**
         * Set only in bindMoreInfo; a click before the first bind would throw.
         */
        lateinit var bean: OnlineBookSearchItemBean

        override fun onItemClick(view: View) {
            AssortSearchBookActivity.start(view.context as BaseActivity, SearchBookViewModel.searchKey?:"",bean.categoryId ?:"", bean.categoryName ?:"")
        }

        constructor(itemView: View) : super(itemView) {
            resources = itemView.context.resources
            countView = itemView.findViewById(R.id.footer_info_view)
        }

        fun bindMoreInfo(bean: OnlineBookSearchItemBean) {
            clearText()
            this.bean = bean
            
            var spannableString = StringBuilder().append(resources.getString(R.string.search_more_count_hint_1_str, bean.count))
            // For a count of 15 the span runs from index 2 to 4, end exclusive, covering both
            // digits; the span's length follows the digit count.
            var s = SpannableString(spannableString)
            // highlight the count, which starts at index 2 of the hint text
            s.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.colorAccent)),
                2,
                2 + ("" + bean.count).length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            countView.text = s
        }

        fun clearText() {
            countView.text = null
        }
    }
    
    class ContactViewHolder: ClickableViewHolder<OnlineBookSearchItemBean> {
        private var txtView: TextView
        constructor(itemView: View) : super(itemView) {
            txtView = itemView.findViewById(R.id.txt_view)
        }
        
        fun bindFooter(bean: OnlineBookSearchItemBean) {
            // All of the text comes from setNotFoundHint, the same call init makes for the
            // activity's own contact view.
            SearchBookViewModel.setNotFoundHint(txtView)
        } 
    }

    class CategoryTitleViewHolder: ClickableViewHolder<OnlineBookSearchItemBean> {
        
        private var nameView: TextView

        constructor(nameView: TextView) : super(nameView) {
            this.nameView = nameView
        }

        fun bindCategoryTitle(bean: OnlineBookSearchItemBean) {
            nameView.text = bean.categoryName
        }
    }

    class BookViewHolder: ClickableViewHolder<OnlineBookBean> {
        private var coverView: AdmireImageView
        private var nameView: TextView
        private var statusView: View
        /**
         * Null after reset until bindBook stores the new book; a click posts whatever is stored.
         */
        private var bookBean:OnlineBookBean ?= null
        private val accentColor: Int
        constructor(itemView: View) : super(itemView) {
            itemView.setBackgroundColor(Color.WHITE)
            coverView = itemView.findViewById(R.id.book_cover_view)
            nameView = itemView.findViewById(R.id.book_name_view)
            statusView = itemView.findViewById(R.id.book_status_view)
            accentColor = itemView.resources.getColor(R.color.colorAccent)
        }

        override fun onItemClick(view: View) {
            EventBusHelper.postEvent(OnlineBookHolder(bookBean))
        }

        /**
         * Holders are reused, so reset runs first to undo the dimming and disabled state of an
         * offline book bound earlier. The title's !! throws if basicInfo or its title is null.
         */
        fun bindBook(bookBean: OnlineBookBean) {
            reset()
            this.bookBean = bookBean
            coverView.setImage(bookBean.basicInfo?.cover)
            nameView.text = SearchBookViewModel.highlightKeyword(bookBean.basicInfo?.title!!,SearchBookViewModel.searchKey, accentColor)
            // Any status other than STATUS_ONLINE shows the status view, dims the cover and title
            // to half alpha and disables the item view.
            if (OnlineBookBean.STATUS_ONLINE != bookBean.online) {
                statusView.visibility = View.VISIBLE
                coverView.alpha = 0.5f
                nameView.alpha = 0.5f
                itemView.isEnabled = false
            }
        }

        fun reset() {
            bookBean = null
            coverView.setImageDrawable(null)
            nameView.text = null
            statusView.visibility = View.GONE
            coverView.alpha = 1.0f
            nameView.alpha = 1.0f
            itemView.isEnabled = true
        }
    }
}

/*
 * Lists the products the user has bought in a three-column grid and opens a tapped product
 * according to its content type. init runs once from onCreate and builds the grid, adapter,
 * spacing and item listener. Every onResume calls loadData, which asks StudyMaterialViewModel for
 * the bought info and hands the product list to showProducts. showProducts either shows the empty
 * view or fills the adapter. The emptyView and adapter fields are set in init and are dereferenced
 * with !! afterwards, so init must run before any data arrives.
 */
package com.midero.homeschool.main.ui.activity

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import app.binding.BoughtListBinding
import chapter.ActivityRequest
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.discovery.biz.DiscoveryBiz
import com.midero.homeschool.main.adapter.BoughtBookGridViewHolder
import com.midero.homeschool.main.adapter.BoughtBookListAdapter
import com.midero.homeschool.main.bean.BoughtProductInfoBean
import com.midero.homeschool.main.bean.OnlineBookBean
import com.midero.homeschool.main.viewmodel.StudyMaterialViewModel
import com.midero.homeschool.mediaplayer.activity.MicroLessonActivity
import com.midero.homeschool.mediaplayer.activity.PlayMainActivity
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.EmptyViewHelper
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.util.NoFalshItemAnimator
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.view.BaseRecyclerView

class BoughtListActivity : BaseActivity(), BoughtBookGridViewHolder.ItemListener {
    companion object {
        fun start(activity: BaseActivity) {
            ActivityStack.startActivity(activity, BoughtListActivity::class.java, finishSelf = false)
        }
    }

    private val viewModel: StudyMaterialViewModel by viewModels()
    private val binding: BoughtListBinding by lazy { BoughtListBinding.inflate(layoutInflater) }
    private var layoutManager: GridLayoutManager? = null
    private var adapter: BoughtBookListAdapter? = null
    private var emptyView: EmptyViewHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        updateTitle(getString(R.string.bought_str))
        init()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the list is fetched again whenever the screen returns to
        // the foreground, not only when it is first created.
        loadData()
    }

    override fun onStart() {
        super.onStart()
        updateFloatingDragger()
    }

    /**
     * Only the dragger's close button is hidden, and ignoreCheck is not read. If there is no
     * floating dragger, the method returns without doing anything.
     */
    override fun hideFloatingDragger(ignoreCheck: Boolean) {
        val dragger = floatingDragger ?: return
        dragger.hideCloseButton()
    }

    private fun init() {
        emptyView = EmptyViewHelper(binding.emptyLayout)
        // The span count of 3 has to match the 3 given to GridSpacingDecoration below. Otherwise
        // the decoration would space items for a different number of columns.
        val nlayoutManager = GridLayoutManager(this, 3)
        layoutManager = nlayoutManager
        val nadapter = BoughtBookListAdapter()
        adapter = nadapter
        binding.boughtProductList.setHasFixedSize(true)
        binding.boughtProductList.itemAnimator = NoFalshItemAnimator()
        binding.boughtProductList.layoutManager = nlayoutManager
        binding.boughtProductList.adapter = nadapter
        nadapter.setListener(this)
        val decoration =
            BaseRecyclerView.GridSpacingDecoration(this, 8F, 3)
        binding.boughtProductList.addItemDecoration(decoration)
    }

    fun showProducts(data: ArrayList<BoughtProductInfoBean.BoughtItemInfo>?) {
        val nData = data
        // A null list and an empty list are handled the same way: both show the empty hint with a
        // click action.
        if (nData == null || nData.isEmpty()) {
            emptyView!!.showEmptyView(
                this.getString(R.string.bought_empty_hint_str),
                true,
                object : EmptyViewHelper.OnDiscoveryClickListener {
                    override fun onClick() {
                        // Posts ActivityRequest(1) on the event bus and then closes this screen
                        // through handleBack.
                        EventBusHelper.postEvent(ActivityRequest(1))
                        handleBack()
                    }
                })
        } else {
            // The property is copied to a local val so the null check smart-casts, because the
            // field is a mutable var.
            val emptyView = emptyView
            if (emptyView != null && emptyView.isShowing()) {
                emptyView.hideEmptyView()
            }
            // The adapter's whole content is replaced with nData instead of being appended to.
            adapter!!.replaceItems(nData)
        }
    }

    fun loadData() {
        // If the result is null, it?.products passes null to showProducts, which then shows the
        // empty view.
        viewModel.loadBoughtInfo(this) { showProducts(it?.products) }
    }

    override fun onItemClick(
        view: View, info: BoughtProductInfoBean.BoughtItemInfo?
    ) {
        // A null item is ignored.
        info ?: return
        // Audio items open PlayMainActivity. Video items open either the third-party player or
        // MicroLessonActivity. Every other type goes to DiscoveryBiz.openBoughtItem. The audio and
        // lesson paths require product.id, and the lesson path also requires salesPackType, to be
        // non-null.
        if (OnlineBookBean.SALESPACKCONTENTTYPE_AUDIO == info.salesPackContentType) {
            PlayMainActivity.startPlayActivity(this, info.product?.id!!)
        } else if (OnlineBookBean.SALESPACKCONTENTTYPE_VIDEO == info.salesPackContentType) {
            if (info.isThirdpartyVideo) {
                DiscoveryBiz.openThirdpartyVideo(this, info)
            } else {
                MicroLessonActivity.startWithProduct(this, info.product?.id!!, info.salesPackType!!)
            }
        } else {
            DiscoveryBiz.openBoughtItem(this, info)
        }
    }

    override fun onItemLongClick(
        view: View, info: BoughtProductInfoBean.BoughtItemInfo?
    ): Boolean {
        // Long clicks are never handled here; the method always returns false.
        return false
    }
}

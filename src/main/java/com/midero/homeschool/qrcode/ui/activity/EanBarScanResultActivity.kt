/*
 * Shows the books matching a scanned code. start hands the code over under the "__DATA" extra.
 * onCreate attaches the adapter, its click listener and the empty view helper. After the first
 * layout pass, the view model looks up the code. A non-empty result is flattened into header and
 * book rows, and an empty one shows the empty view instead.
 */
package com.midero.homeschool.qrcode.ui.activity

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import app.binding.EanBarScanResultBinding
import chapter.ActivityRequest
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.discovery.biz.DiscoveryBiz
import com.midero.homeschool.main.bean.OnlineBookBean
import com.midero.homeschool.qrcode.adapter.EanBarScanAdapter
import com.midero.homeschool.qrcode.bean.EanBarResultItem
import com.midero.homeschool.qrcode.bean.EanBarScanResult
import com.midero.homeschool.qrcode.viewmodel.EanBarViewModel
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.EmptyViewHelper
import com.midero.homeschool.util.EventBusHelper

class EanBarScanResultActivity : BaseActivity() {
    val viewModel: EanBarViewModel by viewModels()
    private val adapter = EanBarScanAdapter()
    val binding : EanBarScanResultBinding by lazy { EanBarScanResultBinding.inflate(layoutInflater) }
    private var dialogHelper: EmptyViewHelper? = null

    companion object {
        /**
         * The code goes under the "__DATA" key, which onGlobalLayoutComplete reads back.
         * finishSelf = true is passed so the calling activity is finished.
         */
        fun start(activity: BaseActivity, code: String) {
            val bundle = Bundle()
            bundle.putString("__DATA", code)
            ActivityStack
                .startActivity(activity, EanBarScanResultActivity::class.java, bundle, finishSelf = true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        updateTitle("结果")
        binding.listView.adapter = adapter
        // Set before any row exists, because the adapter dereferences this listener with `!!` when
        // it creates book rows.
        adapter.setListener(object : EanBarScanAdapter.BookClickListener {
            override fun onClick(view: View, book: OnlineBookBean) {
                // The book id must be non-null here.
                DiscoveryBiz.openProductUrl(this@EanBarScanResultActivity, book.id!!, null, book.categoryType, true)
            }
        })
        dialogHelper = EmptyViewHelper(binding.emptyView)
    }

    override fun onGlobalLayoutComplete(rootView: View) {
        super.onGlobalLayoutComplete(rootView)
        // A missing extra is replaced by an empty string rather than null.
        val code = intent.getStringExtra("__DATA") ?: ""
        viewModel.searchBookListByIsbn(code){ result ->
            if (result == null || result.isEmpty()) {
                showAuthorizeDialog()
                return@searchBookListByIsbn
            }
            populateList(result)
        }
    }

    /**
     * Rebuilds the adapter's own item list in place, with a header row before each non-empty
     * section. For example, two current products and no previous ones give three rows: the "当期教辅"
     * header and two books. No "往期教辅" header is added.
     */
    private fun populateList(result: EanBarScanResult) {
        val list = adapter.getItems()

        list.clear()

        if (result.currentProducts.isNullOrEmpty().not()) {
            val classItem = EanBarResultItem()
            classItem.type = 0
            classItem.name = "当期教辅"
            list.add(classItem)
            for (bean in result.currentProducts!!) {
                val pItem = EanBarResultItem()
                pItem.type = 1
                pItem.book = bean
                list.add(pItem)
            }
        }

        if (result.previousProducts.isNullOrEmpty().not()) {
            val classItem = EanBarResultItem()
            classItem.type = 0
            classItem.name = "往期教辅"
            list.add(classItem)
            for (bean in result.previousProducts!!) {
                val pItem = EanBarResultItem()
                pItem.type = 1
                pItem.book = bean
                list.add(pItem)
            }
        }
        // The whole list was replaced, so a full refresh is used.
        adapter.notifyDataSetChanged()
    }

    /**
     * Synchronized on the activity instance.
     */
    @Synchronized
    private fun showAuthorizeDialog() {
        dialogHelper!!.showEmptyView(
            "仅支持授权的教辅与商品通过扫码使用哦", true,
            object : EmptyViewHelper.OnDiscoveryClickListener {
                override fun onClick() {
                    // Posts ActivityRequest(1) on the event bus and then leaves this screen
                    // through handleBack.
                    EventBusHelper.postEvent(ActivityRequest(1))
                    handleBack()
                }
            }
        )
    }


}

/*
 * Lists the current user's collected books, filling the adapter through the view model's
 * loadCollectionInfo callback and showing an empty view when nothing comes back. Long-pressing an
 * item opens a bottom sheet whose delete entry removes the book from the adapter and asks
 * DiscoveryBiz to cancel the collection. When the list becomes empty, the empty view appears
 * instead. A one-time hint about cancelling is stored per user in preferences. init must run
 * before loadData, because the callback dereferences adapter and helper with !!.
 */
package com.midero.homeschool.main.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import app.binding.ActivityCollectionListBinding
import chapter.ActivityRequest
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.discovery.biz.DiscoveryBiz
import com.midero.homeschool.main.adapter.CollectionBookAdapter
import com.midero.homeschool.main.adapter.CollectionBookListViewHolder
import com.midero.homeschool.main.bean.OnlineBookBean
import com.midero.homeschool.main.viewmodel.StudyMaterialViewModel
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.EmptyViewHelper
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.view.BottomSheetDialog
import preference.PreferenceHelper

class CollectionListActivity : BaseActivity(), CollectionBookListViewHolder.OnItemActionListener {

    companion object {
        /**
         * finishSelf is false, so the calling activity stays on the stack beneath this one.
         */
        fun start(activity: BaseActivity) {
            ActivityStack.startActivity(activity, CollectionListActivity::class.java, finishSelf = false)
        }
    }

    private val vBinding by lazy { ActivityCollectionListBinding.inflate(layoutInflater) }

    private val viewModel by viewModels<StudyMaterialViewModel>()

    private var adapter: CollectionBookAdapter? = null

    private var helper: EmptyViewHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(vBinding.root)
        updateTitle(getString(R.string.collection_str))

        init()
    }

    private fun init() {
        helper = EmptyViewHelper(vBinding.rlEmpty)
        adapter = CollectionBookAdapter().apply {
            setListener(this@CollectionListActivity)
        }
        vBinding.lvProduct.adapter = adapter
        vBinding.tvOk.setOnClickListener(::onGuideClick)

        loadData()
    }

    /**
     * Writes the flag that showGuide reads, under the same per-user key and the same preference
     * group, so the hint is not shown again for this user. A null user makes the key end in the
     * text "null".
     */
    private fun onGuideClick(view: View) {
        val userInfo = UserBiz.getInstance().getCurrentUserInfo()
        PreferenceHelper.put(
            this,
            "collection_cancel_guide" + userInfo?.userId,
            true,
            "GLOBAL_USER_SETTING"
        )
        vBinding.rlCancelGuide?.visibility = View.GONE
    }

    private fun loadData() {
        showLoadingDialog()
        viewModel.loadCollectionInfo(this) { data ->
            dismissLoadingDialog()
            // Clearing first keeps repeated loads, such as the one from onActivityResult, from
            // adding the same books twice.
            adapter!!.clearItems()
            // A null list counts as zero items and takes the empty-view branch.
            val length = data?.size ?: 0
            if (length == 0) {
                helper!!.showEmptyView(
                    getString(R.string.collection_empty_hint_str),
                    true,
                    object : EmptyViewHelper.OnDiscoveryClickListener {
                        override fun onClick() {
                            // The empty view's button posts ActivityRequest(1) on the event bus
                            // and then leaves this screen.
                            EventBusHelper.postEvent(ActivityRequest(1))
                            handleBack()
                        }

                    }
                )
            } else {
                for (i in 0 until length) {
                    val bean = data!![i]
                    adapter!!.addItem(bean)
                }
                // The hint is only considered when at least one book was added.
                showGuide()
            }
        }
    }

    private fun showGuide() {
        val userInfo = UserBiz.getInstance().getCurrentUserInfo()
        val isShowed = PreferenceHelper.get(
            this,
            "collection_cancel_guide" + userInfo?.userId,
            false,
            "GLOBAL_USER_SETTING"
        )
        if (!isShowed)
            vBinding.rlCancelGuide.visibility = View.VISIBLE
    }


    override fun onItemClick(view: View, bean: OnlineBookBean) {
        // bean.id must be non-null here, or the !! throws.
        DiscoveryBiz.openProductUrl(this, bean.id!!, null, bean.categoryType, true)
    }

    override fun onItemLongClick(view: View, bean: OnlineBookBean): Boolean {

        val sheet = BottomSheetDialog.create(this)
        val delete = object : BottomSheetDialog.BottomMenuItem<Any>() {
            override fun onClick(t: Any?) {
                sheet.dismiss()
                // The row is removed locally right away, without waiting for the cancel request,
                // and the request's callback does nothing with its result.
                adapter?.run {
                    val index = indexOfBook(bean)
                    removeItemAt(index)
                }
                DiscoveryBiz.getInstance().cancelCollectionBook(
                    this@CollectionListActivity,
                    bean.id!!
                ) { result ->
                }

                // Checked after the removal, so deleting the last book switches straight to the
                // same empty view that loadData shows.
                if (adapter!!.getItemCount() < 1)
                    helper!!.showEmptyView(
                        getString(R.string.collection_empty_hint_str),
                        true,
                        object : EmptyViewHelper.OnDiscoveryClickListener {
                            override fun onClick() {
                                EventBusHelper.postEvent(ActivityRequest(1))
                                handleBack()
                            }

                        }
                    )
            }
        }
        delete.title = getString(R.string.collection_cancel)
        sheet.addMenuItem(delete)
        val closeItem = object : BottomSheetDialog.BottomMenuItem<Any>() {
            override fun onClick(t: Any?) {
                sheet.dismiss()
            }

        }
        closeItem.title = getString(R.string.cancel)
        sheet.setBottomButtonItem(closeItem)
        sheet.show(supportFragmentManager, "")
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads on every returned result, whatever the request or result code.
        loadData()
    }
}

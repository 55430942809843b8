/*
 * Shows the user's recently used purchased products in a three-column grid, with buttons that open
 * the scanner, the bought list and the favorites list. Data comes from the activity-scoped view
 * model: loadData fetches user info, and showProducts switches between the grid and an empty-state
 * view. A reload is scheduled one second after each resume, and another runs whenever a non-null
 * user arrives. Tapping an item opens a screen chosen by its content type, and a long press offers
 * removal. initViews must run before showProducts, because it creates the adapter and the empty
 * view that showProducts uses.
 */
package com.midero.homeschool.main.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import app.binding.TabMyMaterialBinding
import chapter.ActivityRequest
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.discovery.biz.DiscoveryBiz
import com.midero.homeschool.main.adapter.BoughtBookGridViewHolder
import com.midero.homeschool.main.adapter.BoughtBookListAdapter
import com.midero.homeschool.main.bean.BoughtProductInfoBean
import com.midero.homeschool.main.bean.OnlineBookBean
import com.midero.homeschool.main.ui.activity.BoughtListActivity
import com.midero.homeschool.main.ui.activity.CollectionListActivity
import com.midero.homeschool.main.viewmodel.StudyMaterialViewModel
import com.midero.homeschool.mediaplayer.activity.MicroLessonActivity
import com.midero.homeschool.mediaplayer.activity.PlayMainActivity
import com.midero.homeschool.qrcode.ui.activity.ScannerActivity
import com.midero.homeschool.system.EventTracker
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.bean.UserInfo
import com.midero.homeschool.util.EmptyViewHelper
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.util.NoFalshItemAnimator
import com.midero.homeschool.util.RecyclerViewHelper
import com.midero.homeschool.view.BottomSheetDialog
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.view.BaseRecyclerView
import com.midero.toolkit.view.RectangleShadowDrawable

class TabMyMaterialFragment : BaseTabFragment(), BoughtBookGridViewHolder.ItemListener {

	/**
	 * Scoped to the host activity, so other fragments in the same activity share this instance and
	 * its loaded data.
	 */
	private val viewModel by activityViewModels<StudyMaterialViewModel>()

	lateinit var vBinding: TabMyMaterialBinding
	lateinit var lastUsedAdapter: BoughtBookListAdapter
	private var emptyView: EmptyViewHelper? = null

	private lateinit var gridLayoutManager: GridLayoutManager

	init {
		tabIndex = 2
	}

	private fun initViews() {
		vBinding.llScan.setOnClickListener { openScanner(it) }
		vBinding.llBought.setOnClickListener { openBoughtList(it) }
		vBinding.llCollection.setOnClickListener { openCollectionList(it) }
		RectangleShadowDrawable.applyTo(vBinding.llBought)
		RectangleShadowDrawable.applyTo(vBinding.llCollection)
		emptyView = EmptyViewHelper(vBinding.rlEmpty)
		// The three columns here must match the span count of 3 passed to GridSpacingDecoration
		// below, or the spacing will not line up with the columns.
		gridLayoutManager =
			RecyclerViewHelper.FullyGridLayoutManager(baseActivity, 3)
		with(vBinding.listUsed) {
			setHasFixedSize(true)
			isNestedScrollingEnabled = false
			itemAnimator = NoFalshItemAnimator()
			layoutManager = gridLayoutManager
			lastUsedAdapter = BoughtBookListAdapter()
			adapter = lastUsedAdapter
		}
		lastUsedAdapter.setListener(this)
		vBinding.listUsed.addItemDecoration(
			BaseRecyclerView.GridSpacingDecoration(
				baseActivity,
				8f,
				3
			)
		)
	}

	private fun openScanner(target: View) {
		ScannerActivity.start(baseActivity)
	}

	private fun openBoughtList(target: View) {
		BoughtListActivity.start(baseActivity)
		EventTracker.trackEvent(baseActivity, "study_boughtlist")
	}

	private fun openCollectionList(target: View) {
		CollectionListActivity.start(baseActivity)
		EventTracker.trackEvent(baseActivity, "study_favorite")
	}

	private fun loadData() {
		// The callback's info may be null; showProducts then treats it like an empty list and
		// shows the empty state.
		viewModel.loadUseInfo(activity as BaseActivity) {
			showProducts(it?.products)
		}
	}

	/**
	 * Kept as a single instance so that onResume can cancel a pending reload with removeCallbacks
	 * before posting a new one.
	 */
	private val reloadRunnable = Runnable {
		refreshIfLoggedIn()
	}

	private fun refreshIfLoggedIn() {
		if (UserBiz.getInstance().isLoggedIn()) {
			loadData()
		}
	}

	fun showProducts(productList: ArrayList<BoughtProductInfoBean.BoughtItemInfo>?) {
		// A null list and an empty list are handled the same way. The adapter is cleared so that
		// stale rows from an earlier load do not remain, and the empty view's button posts
		// ActivityRequest(1) on the event bus.
		if (productList == null || productList.size == 0) {
			emptyView?.showEmptyView(baseActivity.getString(R.string.use_empty_hint_str), false, object :
				EmptyViewHelper.OnDiscoveryClickListener {
				override fun onClick() {
					val event = ActivityRequest(1)
					EventBusHelper.postEvent(event)
				}
			})
			lastUsedAdapter.clearItems()
			vBinding.listUsed.visibility = View.GONE
		} else {
			if (emptyView?.isShowing() == true) {
				emptyView?.hideEmptyView()
			}
			vBinding.listUsed.visibility = View.VISIBLE
			lastUsedAdapter.replaceItems(productList)
		}
	}

	override fun createContentView(
		inflater: LayoutInflater,
		contentView: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		vBinding = TabMyMaterialBinding.inflate(inflater, contentView, false)
		return vBinding.root
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		initViews()
	}

	override fun onResume() {
		super.onResume()
		// Removing the runnable before posting leaves at most one pending reload. For example,
		// resuming twice within a second runs a single reload, 1000 ms after the later resume, and
		// only if the user is logged in then.
		handler.removeCallbacks(reloadRunnable)
		handler.postDelayed(reloadRunnable, 1000)
	}

	override fun onUserInfoChanged(user: UserInfo?) {
		// A null user starts no reload and leaves the current list on screen. Unlike the delayed
		// resume reload, this path does not check the login state.
		if (user != null) {
			loadData()
		}
	}

	override fun onItemClick(view: View, item: BoughtProductInfoBean.BoughtItemInfo?) {
		item?.let {
			// Audio opens the player with the product id. Video opens either the third-party
			// handler or the micro-lesson screen with the id and pack type. Any other type goes to
			// openBoughtItem. A null item does nothing.
			if (OnlineBookBean.SALESPACKCONTENTTYPE_AUDIO == item.salesPackContentType) {
				PlayMainActivity.startPlayActivity(baseActivity, item.product?.id!!)
			} else if (OnlineBookBean.SALESPACKCONTENTTYPE_VIDEO == item.salesPackContentType) {//微课
				//三方视频
				if (item.isThirdpartyVideo) {
					DiscoveryBiz.openThirdpartyVideo(baseActivity, item)
				} else {
					val id = item.product?.id!!
					val type = item.salesPackType!!
					MicroLessonActivity.startWithProduct(baseActivity, id, type)
				}
			} else {
				DiscoveryBiz.openBoughtItem(baseActivity, item)
			}
		}
	}

	override fun onItemLongClick(view: View, item: BoughtProductInfoBean.BoughtItemInfo?): Boolean {
		val dialog = BottomSheetDialog.create(activity as BaseActivity)

		val deleteItem = object : BottomSheetDialog.BottomMenuItem<Any>() {
			override fun onClick(t: Any?) {
				dialog.dismiss()
				// Item, its product id and salesPackType must be non-null here, or these !! calls
				// throw. The row is removed locally before the server delete; once the delete
				// completes the list is reloaded from the server.
				lastUsedAdapter.removeItem(item!!)
				DiscoveryBiz.getInstance().deleteUseProductData(
					activity as BaseActivity,
					item.product?.id!!,
					item.salesPackType!!
				) {
					// The delete callback can arrive after the fragment has been detached. The
					// isAdded check skips the reload in that case, so it never touches a missing
					// activity or views.
					if (isAdded) {
						refreshIfLoggedIn()
					}
				}
				// The count is checked right after the local removal, so deleting the last row
				// shows the empty state at once, without waiting for the server reload.
				if (lastUsedAdapter.itemCount < 1) {
					vBinding.listUsed.visibility = View.GONE
					val emptyHelper = emptyView
					emptyHelper?.showEmptyView(
						getString(R.string.use_empty_hint_str),
						false,
						object : EmptyViewHelper.OnDiscoveryClickListener {
							override fun onClick() {
								val event = ActivityRequest(1)
								EventBusHelper.postEvent(event)
							}
						})
				}
			}
		}
		deleteItem.title = getString(R.string.delete_from_list)
		dialog.addMenuItem(deleteItem)

		val cancelItem = object: BottomSheetDialog.BottomMenuItem<Any>() {
			override fun onClick(t: Any?) {
				dialog.dismiss()
			}
		}
		cancelItem.title = getString(R.string.cancel)
		dialog.setBottomButtonItem(cancelItem)

		dialog.show(fragmentManager!!, "")
		return false
	}
}

/*
 * Shows a bottom share sheet and routes each tapped button to a share target. createDialog must
 * run first: it inflates the layout, looks up the views and hides every share button. The show*
 * methods or withDefaultButtons then reveal buttons and attach the shared click listener,
 * withWindowTitle sets the header and show displays the sheet. A WeChat tap first loads a
 * thumbnail through loadShareBitmap and then shares a web page via WxHelper, QQ goes through
 * ShareHelper, and copy puts the URL on the clipboard.
 */
package com.midero.homeschool.thirdparty.sharesdk

import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.widget.TextView
import cn.sharesdk.framework.Platform
import cn.sharesdk.tencent.qq.QQ
import helper.ClipboardHelper
import com.google.android.flexbox.FlexboxLayout
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.main.ui.view.OperationFragmentDialog
import com.midero.homeschool.thirdparty.WxHelper
import com.midero.toolkit.thirdparty.fresco.FrescoLoader

object ShareBusiness {

	/**
	 * A null or empty url uses the default image directly; if loading the given url fails, the
	 * default image is loaded once instead, with no failure callback for that second load.
	 */
	fun loadShareBitmap(ctx: Context, url: String?, complete: ((Bitmap?) -> Unit)) {
		val defaultImage = "res://packagename/2131558635"
		FrescoLoader.loadBitmap(if (url.isNullOrEmpty()) defaultImage else url, loadCallback = { bitmap ->
			complete(bitmap)
		}, failureCallback = {
			FrescoLoader.loadBitmap(defaultImage, loadCallback = { bitmap ->
				complete(bitmap)
			})
		})
	}


	/**
	 * Every method except show dereferences views with !!, so createDialog must be called before
	 * anything else.
	 */
	class Builder(val activity: BaseActivity, val mShareContent: ShareContent) {
		private var wechatButton: View? = null
		private var wechatZoneButton: View? = null
		private var qqButton: View? = null
		private var copyUrlButton: View? = null
		private var dynamicFunLayout: View? = null
		private var dialog: OperationFragmentDialog? = null
		private var windowTitleView: TextView? = null
		/**
		 * 分享结果监听器
		 */
		private var actionListener: ShareHelper.EmptyActionListener = object : ShareHelper.EmptyActionListener() {
			override fun onError(platform: Platform?, action: Int, t: Throwable?) {
				if (t != null) ShareHelper.showShareError(activity, t)
			}
		}

		/**
		 * Cancel has no branch work of its own; like every other id it falls through to the
		 * dismiss below.
		 */
		private fun onDialogClick(view: View) {
			when (view.id) {
				R.id.cancel_btn -> {
				}
				R.id.share_to_wechat -> {
					ShareBusiness.loadShareBitmap(activity, mShareContent.imageUrl) { bitmap ->
						val wx = WxHelper(activity)
						// Completion is reported with a null platform and action 0, since this
						// path bypasses ShareSDK.
						wx.shareComplete = {
							actionListener.onComplete(null, 0, null)
						}
						wx.shareWebpage(mShareContent.titleUrl ?: "", bitmap, mShareContent.text ?: "", mShareContent.title ?: "")
					}
				}
				R.id.share_to_wechat_zone -> {
					ShareBusiness.loadShareBitmap(activity, mShareContent.imageUrl) { bitmap ->
						val wx = WxHelper(activity)
						wx.shareComplete = {
							actionListener.onComplete(null, 0, null)
						}
						// Setting scene to 1 is the only difference from the plain WeChat branch,
						// which keeps WxHelper's default scene.
						wx.scene = 1
						wx.shareWebpage(mShareContent.titleUrl ?: "", bitmap, mShareContent.text ?: "", mShareContent.title ?: "")
					}
				}
				R.id.share_to_qq -> {
					// Mutates the shared content object, so the platform stays set to QQ for any
					// later use of it.
					mShareContent.platform = QQ.NAME
					ShareHelper.share(activity, mShareContent, actionListener)
				}
				R.id.copy_url_btn -> {
					// A null titleUrl copies an empty string.
					ClipboardHelper.copy(activity, mShareContent.titleUrl ?: "")
				}
			}
			// Runs after every click, whichever branch matched.
			dialog!!.dismiss()
		}

		private val clickListener = View.OnClickListener { v -> onDialogClick(v) }

		fun createDialog(): Builder {
			dialog = OperationFragmentDialog.newInstance().withWidthRatio(1f).withLayout(activity, R.layout.dialog_operation_share_eagle_article)
			dialog!!.withGravity(Gravity.BOTTOM)
			dialog!!.withCancelable(true)
			windowTitleView = dialog!!.findContentView<TextView>(R.id.share_window_title)

			wechatButton = dialog!!.findContentView<View>(R.id.share_to_wechat)

			wechatZoneButton = dialog!!.findContentView<View>(R.id.share_to_wechat_zone)

			qqButton = dialog!!.findContentView<View>(R.id.share_to_qq)
			copyUrlButton = dialog!!.findContentView<View>(R.id.copy_url_btn)

			dynamicFunLayout = dialog!!.findContentView<View>(R.id.dynamic_fun_layout)
			dynamicFunLayout!!.visibility = View.GONE
			val flexboxLayout = dialog!!.findContentView<FlexboxLayout>(R.id.dynamic_fun_btn_list_view)


			// All buttons start hidden and without a listener, so only the ones explicitly shown
			// later appear and respond.
			wechatButton!!.visibility = View.GONE
			wechatZoneButton!!.visibility = View.GONE
			qqButton!!.visibility = View.GONE
			copyUrlButton!!.visibility = View.GONE
			// Cancel is wired unconditionally, so the sheet can always be closed by its button.
			dialog!!.findContentView<View>(R.id.cancel_btn).setOnClickListener(clickListener)

			return this
		}


		/**
		 * 以默认值来显示分享dialog按钮
		 */
		fun withDefaultButtons(): Builder {
			showWechatButton()
					.showWechatZoneButton()
					.showQqButton()
					.showCopyUrlButton()
			return this
		}

		fun withActionListener(actionListener: ShareHelper.EmptyActionListener): Builder {
			this.actionListener = actionListener
			return this
		}


		/**
		 * Does nothing if createDialog was never called.
		 */
		@Synchronized
		fun show() {
			if (dialog != null) {
				dialog!!.show(activity.supportFragmentManager, null)
			}
		}

		/**
		 * Each show* method both reveals its button and attaches the listener; a button is never
		 * clickable unless it has been shown.
		 */
		fun showWechatButton(): Builder {
			wechatButton!!.visibility = View.VISIBLE
			wechatButton!!.setOnClickListener(clickListener)
			return this
		}

		fun showWechatZoneButton(): Builder {
			wechatZoneButton!!.visibility = View.VISIBLE
			wechatZoneButton!!.setOnClickListener(clickListener)
			return this
		}

		fun showQqButton(): Builder {
			qqButton!!.visibility = View.VISIBLE
			qqButton!!.setOnClickListener(clickListener)
			return this
		}

		fun showCopyUrlButton(): Builder {
			copyUrlButton!!.visibility = View.VISIBLE
			copyUrlButton!!.setOnClickListener(clickListener)
			return this
		}

		fun withWindowTitle(windowTitle: String): Builder {
			windowTitleView!!.text = windowTitle
			return this
		}
	}
}

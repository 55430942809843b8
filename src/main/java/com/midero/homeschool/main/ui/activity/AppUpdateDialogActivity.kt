/*
 * Shows an app-update dialog from a JSON config passed as the "__DATA" intent extra. onCreate
 * parses that config, finishes if it is null, and otherwise hands it to doInit. doInit decides
 * whether the dialog is needed, fills the views and wires one click handler. A forced update hides
 * the dismiss button and ignores outside taps, while an optional one can be closed. Tapping update
 * switches the texts to a downloading state, shows the notification and starts an APK download
 * that DownloadListener follows.
 */
package com.midero.homeschool.main.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.view.View
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.bindActivityView
import com.midero.homeschool.main.bean.ConfigBean
import com.midero.homeschool.main.biz.AppUpdateBiz
import com.midero.homeschool.main.notification.AppDownloadingNotification
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.util.setThrottledClickListener
import com.midero.toolkit.view.RectangleDrawable
import downloader.DownloadManager

/**
 *	自动升级的Dialog
 */
class AppUpdateDialogActivity(
) : BaseActivity() {

    /**
     * Parsed lazily on first access. When it is null, onCreate finishes before any view is filled.
     */
    val config: ConfigBean? by lazy {
        JsonHelper.fromJsonString(ConfigBean::class.java, intent.getStringExtra("__DATA"))
    }

    val rootView: View by bindActivityView(R.id.rootView)
    val updateNowView: TextView by bindActivityView(R.id.update_now)
    val notUpdateNowView: TextView by bindActivityView(R.id.not_update_now)
    val updateContentLayout: View by bindActivityView( R.id.updateContentLayout)
    val titleView2: TextView by bindActivityView(R.id.title_view)
    val contentTitleView: TextView by bindActivityView( R.id.content_title_view)
    val contentView: TextView by bindActivityView( R.id.content_view)

    override fun handleBack() {
        finish()
    }

    /**
     * Every close goes through this override, so every close plays the fade transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)

    }

    /**
     *  @param completeCallBack这个的回调只要是dialog不显示的情况下想继续流程一定要进行回调操作
     */
    fun doInit(appUpdateInfo: ConfigBean, completeCallBack: ((ConfigBean) -> Unit)?):Boolean{
        //专门处理版本判断的地方，保证本身config不会为空，但是如果没有当前平台的配置则是空
        val androidUpdateInfo = appUpdateInfo.android
        // With no android entry the callback runs and false is returned. From onCreate that
        // callback finishes the activity.
        if (androidUpdateInfo == null) {
            completeCallBack?.invoke(appUpdateInfo)
            return false
        }
        // Cases: isForceUpdate true gives a forced dialog. isForceUpdate false with
        // isGeneralForceUpdate true gives an optional dialog. Both false shows no dialog, runs the
        // callback and returns false.
        val isForceUpdate = if (androidUpdateInfo.isForceUpdate) {
            true
        } else if (androidUpdateInfo.isGeneralForceUpdate) {
            false
        } else {
            completeCallBack?.invoke(appUpdateInfo)
            return false
        }
        val notification = AppDownloadingNotification.getInstance()

        titleView2.setText(getString(R.string.find_new_version_str) + androidUpdateInfo.currentVersion)
        RectangleDrawable.applyTo(updateContentLayout)

        // Consumes touches on the content box so they do not reach rootView, whose click would
        // dismiss an optional dialog.
        updateContentLayout.setOnTouchListener(TouchConsumer)

        // One handler is shared by three views and dispatched by view id.
        val clickListener = { v: View ->
            when (v.id) {
                R.id.not_update_now, R.id.rootView -> {
                    // A forced update leaves both the dismiss button and the outside area without
                    // effect.
                    if (isForceUpdate) {
                        //强制版本不能取消
                    } else {
                        finish()
                    }
                }
                R.id.update_now -> {
                    updateNowView.setText(R.string.updating)
                    titleView2.setText(R.string.downloading_app_title_str)
                    contentTitleView.visibility = View.GONE
                    contentView.setText(R.string.downloading_app_content_str)
                    notification.show(applicationContext)
                    notification.resetProgress()

                    // Here android is the same non-null androidUpdateInfo. A null URL or md5 is
                    // replaced with an empty string.
                    DownloadManager.getInstance().download(AppUpdateBiz.ApkDownloadRequest(appUpdateInfo.android!!.dlUrl
                            ?: ""), DownloadListener(notification, androidUpdateInfo.md5 ?: ""))
                }
            }
        }
        updateNowView.setThrottledClickListener(listener = clickListener)
        notUpdateNowView.setThrottledClickListener(listener = clickListener)
        rootView.setThrottledClickListener(listener = clickListener)

        // The forced layout hides the second button and makes the update button 200dp wide with no
        // left margin. The cast needs a LinearLayout parent.
        if (isForceUpdate) {
            notUpdateNowView.visibility = View.GONE
            updateNowView.setTextColor(Color.WHITE)
            val layoutParams = updateNowView.layoutParams as LinearLayout.LayoutParams
            layoutParams.leftMargin = 0
            layoutParams.width = dpToPx(this, 200f)
            updateNowView.layoutParams = layoutParams
        }
        contentView.setText(androidUpdateInfo.updateLog)

        // True means the dialog is shown and the callback was not run.
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        animationEnabled = false
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_update_layout)
        // The dialog spans the full window width and wraps its content height.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        config?:let {
            finish()
            return
        }
        // Passing finish as the callback closes the activity whenever doInit decides no dialog is
        // needed.
        doInit(config!!){
            finish()
        }
    }

    // 拦截所有按键，对话框不响应返回键
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes every key, including back, so no key closes the dialog.
        return true
    }

    companion object {

        /**
         * data must be the JSON string that config later parses from "__DATA".
         */
        fun start(activity: BaseActivity,data: String){
            val intent = Intent(activity, AppUpdateDialogActivity::class.java)
            intent.putExtra("__DATA", data)
            activity.startActivity(intent)
        }
    }

}

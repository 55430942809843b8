/*
 * Shows a confirmation dialog as an activity that slides up from the bottom; its title, message
 * and button labels come from a DialogInfo Parcelable in the launching intent. launch packs the
 * DialogInfo under one key, and onCreate and onNewIntent both pass their intent to showDialogInfo.
 * View lookups go through a cache kept per activity. The positive button opens
 * AudioPackageActivity with the actionUrl of the DialogInfo and the negative button only closes;
 * both leave through finish, so the slide-down animation plays.
 */
package com.midero.homeschool.bluetoothpen.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.util.ActivityStack
import java.util.HashMap

class AudioPackDownloadDialogActivity : BaseActivity() {

    private var viewCache: HashMap<Int, View?>? = null

    fun dismissDialog() {
        finish()
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so the slide-down exit replaces the default transition on every
        // close path, dismissDialog included.
        overridePendingTransition(R.anim.none,R.anim.push_bottom_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the slide-up entry applies when the dialog first opens.
        overridePendingTransition(R.anim.push_bottom_in,R.anim.none)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_pack_download_dialog)
        showDialogInfo(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        showDialogInfo(intent)
    }

    /**
     * 显示对话框信息
     */
    private fun showDialogInfo(intent: Intent?) {
        val data = intent?.getParcelableExtra<DialogInfo>(PARMAT_KEY_DIALOG_INFO)
        // When the intent lacks the extra, the views keep what they showed before, and a reused
        // instance keeps its old button listeners.
        if (intent == null || !intent.hasExtra(PARMAT_KEY_DIALOG_INFO)) {
            return
        }
        (findCachedView(R.id.tvTitle) as TextView).text = data?.title
        (findCachedView(R.id.tvMessage) as TextView).text = data?.message
        (findCachedView(R.id.btnPositive) as TextView).text = data?.positiveText
        (findCachedView(R.id.btnNegative) as TextView).text = data?.negativeText
        (findCachedView(R.id.btnPositive) as TextView).setOnClickListener {
            AudioPackageActivity.start(this, data?.actionUrl)
            dismissDialog()
        }
        (findCachedView(R.id.btnNegative) as TextView).setOnClickListener {
            dismissDialog()
        }
    }

    fun findCachedView(viewId: Int): View? {
        // The map is created on first use. Only views that are found get stored, so an id missing
        // from the layout is looked up again on every call. For example, the second lookup of
        // btnPositive in showDialogInfo is served from the map.
        this.viewCache = this.viewCache ?: HashMap()
        var view = viewCache!!.get(viewId)
        if (view == null) {
            view = findViewById(viewId)
            if (view != null) {
                viewCache!!.put(viewId, view)
            }
        }
        return view
    }

    companion object {
        private val PARMAT_KEY_DIALOG_INFO = "dialog_info"

        fun launch(activity: BaseActivity, dialogInfo: DialogInfo) {
            val bundle = Bundle()
            bundle.putParcelable(PARMAT_KEY_DIALOG_INFO, dialogInfo)
            ActivityStack.startActivity(activity,
                    AudioPackDownloadDialogActivity::class.java, bundle)
        }

    }


    class DialogInfo() : Parcelable {

        var title: String? = null
        var message: String? = null
        var positiveText: String? = null
        var negativeText: String? = null
        var actionUrl: String? = ""      //跳转链接

        constructor(parcel: Parcel) : this() {
            title = parcel.readString()
            message = parcel.readString()
            positiveText = parcel.readString()
            negativeText = parcel.readString()
            actionUrl = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeString(message)
            parcel.writeString(positiveText)
            parcel.writeString(negativeText)
            parcel.writeString(actionUrl)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<DialogInfo> {
            override fun createFromParcel(parcel: Parcel): DialogInfo {
                return DialogInfo(parcel)
            }

            override fun newArray(size: Int): Array<DialogInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

}

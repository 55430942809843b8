/*
 * Shows the user's bound reading pen and lets them add or unbind one. The pen row is refreshed
 * from the view model's user-pens request and from BluetoothPenMacEvent posts, and both paths go
 * through updatePenView. Adding a pen goes through one reused scan dialog whose bind result
 * decides whether to refresh, or to disconnect and maybe show the pen's current owner. Unbinding
 * needs a long press, a bottom-sheet choice and a confirm dialog. The confirm disconnects first,
 * then asks the server to unbind, and refreshes the pen list on any reply.
 */
package com.midero.homeschool.bluetoothpen.ui.activity

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.midero.homeschool.App
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.PermissionHelper
import com.midero.homeschool.bluetoothpen.event.BluetoothPenMacEvent
import com.midero.homeschool.bluetoothpen.ui.fragment.BluetoothScanDialogFragment
import com.midero.homeschool.bluetoothpen.ui.fragment.UserInfoDialogFragment
import com.midero.homeschool.bluetoothpen.viewmodel.BluetoothPenViewModel
import com.midero.homeschool.main.ui.view.CustomDialog2
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.bean.UserInfo
import com.midero.homeschool.user.ui.fragment.VipGetCardDialogFragment
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.showToast
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.homeschool.view.BottomSheetDialog
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.view.RectangleShadowDrawable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.LazyThreadSafetyMode

class MyDeviceActivity : BaseActivity() {
    private val rlAdd by lazy { findViewById<View>(R.id.rlAdd) }
    private val llPen by lazy { findViewById<View>(R.id.llPen) }
    private val tvPen by lazy { findViewById<TextView>(R.id.tvPen) }
    private val tvUnConnect by lazy { findViewById<View>(R.id.tvUnConnect) }
    private val tvConnected by lazy { findViewById<View>(R.id.tvConnected) }

    var scanFragment: BluetoothScanDialogFragment? = null
    /**
     * Scoped to this activity through ViewModelProvider, so every access here gets the same
     * instance, which also runs getUserPens and unBindPen.
     */
    private val bluetoothPenViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ViewModelProvider(this).get(BluetoothPenViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_device)
        updateTitle(getString(R.string.my_device))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionHelper.hasPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                PermissionHelper.requestPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
            }
        }
        rlAdd.setOnClickListener {
            // The fragment and its listener are created on the first tap only and reused
            // afterwards, so later taps keep the same bind handler.
            if (scanFragment == null) {
                scanFragment = BluetoothScanDialogFragment()
                scanFragment?.listener = (object : BluetoothScanDialogFragment.BindListener {
                    override fun onBindResult(mac: String, result: NetResultEntity?) {
                        handleScanResult(mac, result)
                    }
                })
            }
            // Skips showing when the fragment is already attached, so fast repeated taps cannot
            // add it twice; showNow commits right away, so isAdded is current by the next tap.
            if (scanFragment?.isAdded != true) {
                scanFragment?.showNow(supportFragmentManager, "")
            }
        }
        llPen.setOnLongClickListener {
            showUnbindSheet()
            true
        }
        updateUserPens()
        RectangleShadowDrawable.applyTo(llPen, shadowRadius = dpToPx(20.0f))
    }

    /**
     * EventBus delivers this on the main thread, which the view updates need. The event's mac is
     * passed on as the pair to compare against.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBluetoothPenMacMsg(message: BluetoothPenMacEvent) {
        updatePenView(UserBiz.getInstance().getCurrentUserInfo(), message.mac)
    }

    private fun updatePenView(userInfo: UserInfo?, mac: String?) {
        // The row shows only when the current user has a stored pen mac; a null user or empty mac
        // hides it and clears the name.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.data?.mac)) {
            llPen.visibility = View.VISIBLE
            tvPen.text = userInfo.data?.macName
            var pairMac = ""
            // A null or empty mac, as updateUserPens passes, falls back to the view model's last
            // known penMac.
            if (TextUtils.isEmpty(mac)) {
                pairMac = BluetoothPenViewModel.penMac ?: ""
            } else {
                pairMac = mac ?: ""
            }
            // Shows "connected" only when the API reports a connection and the stored mac matches
            // the paired one ignoring case. For example, stored "AA:BB" against "aa:bb" counts as
            // connected; any other mac shows "unconnected".
            if (BluetoothPenViewModel.getSwApi(this).getState() && userInfo.data?.mac.equals(pairMac, true)) {
                tvUnConnect.visibility = View.GONE
                tvConnected.visibility = View.VISIBLE
            } else {
                tvUnConnect.visibility = View.VISIBLE
                tvConnected.visibility = View.GONE
            }
        } else {
            llPen.visibility = View.GONE
            tvPen.text = ""
        }
    }

    /**
     * Code 0 means the bind succeeded: refresh the pens, toast, and offer the VIP card. Code 1
     * (the pen is held by another user) disconnects and, if data carries an "info" object, shows
     * that user in a dialog. A null result or any other code only disconnects.
     */
    private fun handleScanResult(mac: String, result: NetResultEntity?) {
        // Continues only for a non-null result that reports success or carries code 1.
        if (result != null && (result.isSuccess || result.code == 1)) {
            if (result.code == 0) {
                updateUserPens()
                showToast("添加成功")
                VipGetCardDialogFragment.show(this, VipGetCardDialogFragment.CardContent().apply {
                    imageId = R.mipmap.card_exchange_vip
                    listener = (object : VipGetCardDialogFragment.OnCardActionListener {
                        override fun onClick() {
                            VipCodeActivity.start(this@MyDeviceActivity)
                        }
                    })
                })
            } else if (result.code == 1) {
                disconnectPen()
                if (result.data != null) {
                    try {
                        val jsonObject = result.data!!.asJsonObject
                        val jsonInfo = jsonObject.get("info")
                        // If parsing yields null, the method returns without showing a dialog.
                        val userInfo = JsonHelper.fromJsonElement(UserInfo::class.java, jsonInfo.asJsonObject) ?: return
                        showUserInfoDialog(userInfo)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } else {
            disconnectPen()
        }
    }

    private fun showUserInfoDialog(userInfo: UserInfo) {
        UserInfoDialogFragment().apply {
            setUserInfo(userInfo)
        }.show(supportFragmentManager, "")
    }

    private fun showUnbindSheet() {
        val sheet = BottomSheetDialog.create(this)
        sheet.addMenuItem(object : BottomSheetDialog.BottomMenuItem<Any>() {
            override fun onClick(value: Any?) {
                // The sheet only leads to the confirm dialog; the unbind itself waits for that
                // confirmation.
                showUnBindWarring()
                sheet.dismiss()
            }
        }.apply {
            this.title = getString(R.string.unbind_pen)
        })
        sheet.setBottomButtonItem(DismissSheetAction(sheet).apply { this.title = getString(R.string.cancel) })
        sheet.show(supportFragmentManager, "")
    }

    private fun showUnBindWarring() {
        CustomDialog2.showResDialog(this, R.string.unbind_title, R.string.unbind_tips, R.string.remove_str, R.string.cancel, UnBindClickListener(this), NoOpDialogClickListener, false)
    }

    internal class DismissSheetAction(private val dialog: BottomSheetDialog) : BottomSheetDialog.BottomMenuItem<Any>() {
        override fun onClick(value: Any?) {
            dialog.dismiss()
        }
    }

    /**
     * Disconnects the pen before the server unbind, so the local link is gone whatever the server
     * answers.
     */
    internal class UnBindClickListener(val activity: MyDeviceActivity) : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            activity.disconnectPen()
            activity.bluetoothPenViewModel.unBindPen(activity, UnBindResultCallback(this ))
        }

    }

    /**
     * Ignores the result and refreshes the pen list on success and failure alike, so the row
     * reflects the server state.
     */
    internal class UnBindResultCallback(val outer: UnBindClickListener) : (NetResultEntity?) -> Unit {
        override fun invoke(obj: NetResultEntity?) {
            outer.activity.updateUserPens()
        }

    }

    private fun disconnectPen() {
        BluetoothPenViewModel.unregisterBle(this)
    }

    /**
     * Attached to the confirm dialog's cancel button, so cancelling does nothing beyond closing.
     */
    object NoOpDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {

        }
    }

    /**
     * Passes a null mac, so the connection check compares against the view model's penMac.
     */
    private fun updateUserPens() {
        bluetoothPenViewModel.getUserPens(this, { userInfo: UserInfo? ->
            updatePenView(userInfo, null)
        })
    }


    companion object {
        fun start(activity: BaseActivity) {
            ActivityStack.startActivity(activity, MyDeviceActivity::class.java)
        }
    }
}

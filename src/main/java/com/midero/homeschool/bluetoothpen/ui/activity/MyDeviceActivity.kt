package com.midero.homeschool.bluetoothpen.ui.activity

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProviders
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
import com.midero.homeschool.util.ActivityLauncher
import com.midero.homeschool.util.ToastUtil
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.homeschool.view.BottomSheetDialog
import com.midero.toolkit.util.JsonBeanParser
import com.midero.toolkit.util.toDp
import com.midero.toolkit.view.RectangleShadowDrawable
import kotlinx.android.synthetic.main.activity_my_device.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.LazyThreadSafetyMode

class MyDeviceActivity : BaseActivity() {

    var scanFragment: BluetoothScanDialogFragment? = null
    private val bluetoothPenViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ViewModelProviders.of(this).get(BluetoothPenViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_device)
        setToolbarTitle(getString(R.string.my_device))
        // Location permission is requested only on API 23+, where Bluetooth scanning needs it at
        // runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionHelper.checkPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                PermissionHelper.requestPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
            }
        }
        rlAdd.setOnClickListener {
            // One scan dialog is reused for every tap. Its bind listener is attached once, on
            // creation.
            if (scanFragment == null) {
                scanFragment = BluetoothScanDialogFragment()
                scanFragment?.setListener(object : BluetoothScanDialogFragment.BindListener {
                    override fun onBindResult(mac: String, result: NetResultEntity?) {
                        handleScanResult(mac, result)
                    }
                })
            }
            scanFragment?.show(supportFragmentManager, "")
        }
        llPen.setOnLongClickListener {
            showUnbindSheet()
            true
        }
        updateUserPens()
        RectangleShadowDrawable.setShadow(llPen, shadow = toDp(20.0f))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBluetoothPenMacMsg(message: BluetoothPenMacEvent) {
        updatePenView(UserBiz.getInstance().getUserInfo(), message.mac)
    }

    private fun updatePenView(userInfo: UserInfo?, mac: String?) {
        // The pen row appears only when the user has a non-empty bound MAC. Otherwise it is hidden
        // and its name is cleared.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.data?.mac)) {
            llPen.visibility = View.VISIBLE
            tvPen.text = userInfo.data?.macName
            var pairMac = ""
            // An empty or null event MAC falls back to the MAC stored in App. If that is also
            // null, pairMac stays "" and the pen shows as unconnected.
            if (TextUtils.isEmpty(mac)) {
                pairMac = (application as App).getPenMac() ?: ""
            } else {
                pairMac = mac ?: ""
            }
            // Shows connected only while gattState is true and the bound pen's MAC matches the
            // paired MAC, ignoring case. A blank MAC never matches.
            if (BluetoothPenViewModel.getInstance(this).gattState && userInfo.data?.mac.equals(pairMac, true)) {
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
     * disconnects and, if data carries an "info" object, shows that user in a dialog. Any other
     * successful code does nothing. A null or failed result only disconnects.
     */
    private fun handleScanResult(mac: String, result: NetResultEntity?) {
        if (result != null && result.isSuccess()) {
            if (result.code == 0) {
                updateUserPens()
                ToastUtil.show(this, "添加成功")
                VipGetCardDialogFragment.VipGetCardLauncher.launch(this, VipGetCardDialogFragment.VipGetCardArgs().apply {
                    setIcon(R.mipmap.card_exchange_vip)
                    setListener(object : VipGetCardDialogFragment.VipGetCardListener {
                        override fun onClick() {
                            VipCodeActivity.start(this@MyDeviceActivity)
                        }
                    })
                })
            } else if (result.code == 1) {
                disconnectPen()
                if (result.data != null) {
                    // A malformed payload, such as a missing "info" or a non-object value, is only
                    // logged, so no dialog appears.
                    try {
                        val jsonObject = result.data!!.asJsonObject
                        val jsonInfo = jsonObject.get("info")
                        val userInfo = JsonBeanParser.parse(UserInfo::class.java, jsonInfo.asJsonObject)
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
        sheet.addItem(object : BottomSheetDialog.SheetItem<Any>() {
            override fun onClick(token: Any) {
                showUnBindWarring()
                sheet.dismiss()
            }
        }.apply {
            this.setText(getString(R.string.unbind_pen))
            this.setIcon(null)
        })
        sheet.setCancelItem(DismissSheetAction(sheet).apply { this.setText(getString(R.string.cancel)) })
        sheet.show(supportFragmentManager, "")
    }

    private fun showUnBindWarring() {
        CustomDialog2.show(this, R.string.unbind_title, R.string.unbind_tips, R.string.remove_str, R.string.cancel, UnBindClickListener(this), NoOpDialogClickListener, false)
    }

    internal class DismissSheetAction(private val dialog: BottomSheetDialog) : BottomSheetDialog.SheetItem<Any>() {
        override fun onClick(token: Any) {
            dialog.dismiss()
        }
    }

    internal class UnBindClickListener(val activity: MyDeviceActivity) : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            // The pen is disconnected locally before the unbind request goes out.
            activity.disconnectPen()
            activity.bluetoothPenViewModel.unBindPen(activity, UnBindResultCallback(this ))
        }

    }

    /**
     * Refreshes the pen list whatever the result is, including null, so the view reflects the
     * server after any unbind attempt.
     */
    internal class UnBindResultCallback(val outer: UnBindClickListener) : (NetResultEntity?) -> Unit {
        override fun invoke(obj: NetResultEntity?) {
            outer.activity.updateUserPens()
        }

    }

    private fun disconnectPen() {
        BluetoothPenViewModel.disconnectPen(this)
    }

    object NoOpDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {

        }
    }

    private fun updateUserPens() {
        // Passes a null MAC so updatePenView falls back to the MAC stored in App.
        bluetoothPenViewModel.getUserPens(this, { userInfo: UserInfo? ->
            updatePenView(userInfo, null)
        })
    }


    companion object {
        fun start(activity: BaseActivity) {
            ActivityLauncher.start(activity, MyDeviceActivity::class.java)
        }
    }
}

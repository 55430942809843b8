/*
 * Bottom-sheet dialog that looks for a Bluetooth pen, lists each pen reported over the event bus
 * and binds the chosen one to the current account. setupViews picks the "open Bluetooth" panel or
 * the scanning panel from the adapter state. Scanning starts the pen service, spins a loading icon
 * and posts a 60-second timeout on the host activity's handler. Each BluetoothPenMacEvent cancels
 * that timeout and adds a row, and a row's bind button goes through checkAndBind and then the view
 * model's bindPen, which reports to listener and closes the dialog. The host must be a
 * BaseActivity, because several calls cast activity to it.
 */
package com.midero.homeschool.bluetoothpen.ui.fragment

import android.Manifest
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.BaseFragment
import com.midero.homeschool.PermissionHelper
import com.midero.homeschool.R
import com.midero.homeschool.bluetoothpen.biz.BluetoothDeviceBiz
import com.midero.homeschool.bluetoothpen.event.BluetoothPenMacEvent
import com.midero.homeschool.bluetoothpen.viewmodel.BluetoothPenViewModel
import com.midero.homeschool.main.ui.activity.WebViewActivity
import com.midero.homeschool.main.ui.view.CustomDialog2
import com.midero.homeschool.system.SystemConfig
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.util.showToast
import com.midero.toolkit.util.dpToPx
import com.midero.homeschool.util.net.NetResultEntity
import com.qfleng.cryptokit.CryptoHelper
import kotlin.LazyThreadSafetyMode
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BluetoothScanDialogFragment : DialogFragment() {
    /**
     * Receives the label shown for the pen and the server result of a bind attempt; it is called
     * just before the dialog dismisses itself.
     */
    interface BindListener {
        fun onBindResult(deviceName: String, result: NetResultEntity?)
    }

    lateinit var rootView: View

    /**
     * Scoped to this fragment through ViewModelProvider(this), and created only when bindPen first
     * reads viewModel.
     */
    private val viewModelLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ViewModelProvider(this).get(BluetoothPenViewModel::class.java)
    }

    private val viewModel: BluetoothPenViewModel by viewModelLazy

    // Shows the "no device" state when no pen was found in time
    private val timeoutRunnable = Runnable {
        // Runs on the activity's handler once the delay from scheduleTimeout has passed, unless
        // onDeviceFind or onDismiss removed it first.
        rootView.findViewById<ImageView>(R.id.ivLoading).clearAnimation()
        rootView.findViewById<ImageView>(R.id.ivLoading).visibility = View.GONE
        rootView.findViewById<ScrollView>(R.id.scrollDevice).visibility = View.GONE
        rootView.findViewById<LinearLayout>(R.id.llOpenBluetooth).visibility = View.GONE
        rootView.findViewById<LinearLayout>(R.id.llNoDevice).visibility = View.VISIBLE
    }

    /**
     * Set by the caller; when it is null the bind result is dropped, but the dialog still closes.
     */
    var listener: BindListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(BaseFragment.RegisterObserver())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog uses R.style.Theme_dialog; activity!! throws if the fragment is not attached.
        return ThemedDialog(activity!!)
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        val wlp = window?.attributes
        // A dim of 0.3 keeps the screen behind lightly visible while the sheet sits full-width at
        // the bottom, 450 dp tall.
        wlp?.dimAmount = 0.3f
        window?.attributes = wlp
        window?.setGravity(Gravity.BOTTOM)
        val metrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
        dialog?.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, dpToPx(activity!!, 450f))
        // Taps outside the sheet do not close it, so ivClose is the on-screen way out.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.layout_bluetooth_scan, container, false)
        // Removes the dialog's title bar so only the inflated layout shows.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reached after the enable-Bluetooth screen started with request code 1. requestCode is
        // not checked, so any result rebuilds the panels, shows the scanning panel if Bluetooth is
        // now on, and posts a fresh timeout.
        setupViews()
    }

    private fun setupViews() {
        rootView.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
        rootView.findViewById<TextView>(R.id.tvOpen).setOnClickListener {
            startScan()
        }
        rootView.findViewById<TextView>(R.id.tvHelp).setOnClickListener {
            WebViewActivity.startWithUrl(activity as BaseActivity, SystemConfig.bluetoothPenHelpUrl())
        }
        // With no adapter at all, the safe call yields null rather than true, so the "open
        // Bluetooth" panel is shown.
        if (BluetoothAdapter.getDefaultAdapter()?.isEnabled == true) {
            rootView.findViewById<ScrollView>(R.id.scrollDevice).visibility = View.VISIBLE
            rootView.findViewById<LinearLayout>(R.id.llNoDevice).visibility = View.GONE
            rootView.findViewById<LinearLayout>(R.id.llOpenBluetooth).visibility = View.GONE
            startLoadingAnimation()
            startPenService(context!!)
            scheduleTimeout()
        } else {
            rootView.findViewById<LinearLayout>(R.id.llOpenBluetooth).visibility = View.VISIBLE
            rootView.findViewById<ScrollView>(R.id.scrollDevice).visibility = View.GONE
            rootView.findViewById<LinearLayout>(R.id.llNoDevice).visibility = View.GONE
            rootView.findViewById<ImageView>(R.id.ivLoading).clearAnimation()
        }
    }

    private fun startScan() {
        // Only shows a toast when BLE is missing; the enable flow below still runs.
        checkBleSupport()
        if (!isBluetoothEnabled()) {
            // Location permission and the enable prompt are requested only when Bluetooth is off;
            // when it is already on, tapping tvOpen does nothing more.
            PermissionHelper.requestPermission(activity!!, Manifest.permission.ACCESS_COARSE_LOCATION)
            requestEnableBluetooth()
        }
    }

    private fun isBluetoothEnabled(): Boolean {
        val bluetoothManager =
            activity?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = bluetoothManager.adapter
        return (bluetoothAdapter != null && bluetoothAdapter.isEnabled)
    }

    private fun checkBleSupport() {
        val packageManager = activity?.packageManager
        if (packageManager != null && !packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            context?.let { it.showToast("您的手机不支持低功耗蓝牙，无法使用导学笔") }
        }
    }

    private fun requestEnableBluetooth() {
        val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        // The result comes back through onActivityResult, which redraws the panels.
        startActivityForResult(intent, 1)
    }

    private fun startPenService(context: Context) {
        // Checks the adapter again, so the pen service is registered only while Bluetooth is on.
        if (BluetoothAdapter.getDefaultAdapter()?.isEnabled == true) {
            BluetoothPenViewModel.registerBle(context)
        }
    }

    private fun startLoadingAnimation() {
        val animation = AnimationUtils.loadAnimation(context, R.anim.rotate)
        val interpolator = LinearInterpolator()
        animation.interpolator = interpolator
        rootView.findViewById<ImageView>(R.id.ivLoading).startAnimation(animation)
    }

    private fun scheduleTimeout() {
        // The delay is 60 * 1000 = 60000 ms. It is posted on the activity's handler, not the
        // view's, so onDismiss must remove it.
        activity?.let { (it as BaseActivity).handler.postDelayed(timeoutRunnable, 60 * 1000L) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceFind(msg: BluetoothPenMacEvent?) {
        // The first found pen cancels the timeout so the "no device" panel never replaces the
        // list; later events remove nothing and do no harm.
        activity?.let { (it as BaseActivity).handler.removeCallbacks(timeoutRunnable) }
        addDeviceView(msg?.mac)
        val bluetoothDeviceBiz = BluetoothDeviceBiz.getInstance()
        // Called for every event, including ones whose mac is empty and adds no row.
        bluetoothDeviceBiz.checkAndSaveAudioPackData(activity as BaseActivity)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        activity?.let { (it as BaseActivity).handler.removeCallbacks(timeoutRunnable) }
    }

    private fun addDeviceView(mac: String?) {
        // A null or empty mac adds no row, but the timeout has already been cancelled by the
        // caller.
        if (mac.isNullOrEmpty()) return
        val layoutInflater = LayoutInflater.from(context)
        val llDevices = rootView.findViewById<LinearLayout>(R.id.llDevices)
        // This local rootView shadows the field and refers only to the new row.
        val rootView = layoutInflater.inflate(R.layout.layout_item_bluetooth_device, llDevices, false)
        val tvName = rootView.findViewById<TextView>(R.id.tvName)
        val tvBind = rootView.findViewById<TextView>(R.id.tvBind)
        // The label appends the first five characters of CryptoHelper.strMd5(mac), upper-cased, so
        // the same MAC gets the same label. Rows are not de-duplicated, so a MAC reported twice
        // shows twice.
        val name = "示例智能导学笔-" + CryptoHelper.strMd5(mac).substring(0, 5).uppercase()
        tvName.text = name

        tvBind.setOnClickListener {
            checkAndBind(name, mac)
        }

        llDevices.addView(rootView)
    }

    private fun checkAndBind(name: String, mac: String) {
        val user = UserBiz.getInstance().getCurrentUserInfo()
        val macStr = user?.data?.mac
        // An account with no stored mac binds directly. Otherwise the user confirms a replacement,
        // which binds with isMust set to true; cancelling does nothing.
        if (TextUtils.isEmpty(macStr)) {
            bindPen(name, mac)
        } else {
            val message = "当前账号已绑定“${user?.data?.macName}”，确定要更换吗？"
            CustomDialog2.showTextDialog(activity, getString(R.string.change_pen), message,
                getString(R.string.ok), getString(R.string.cancel),
                DialogInterface.OnClickListener { _, _ ->
                    bindPen(name, mac, true)
                }, DialogInterface.OnClickListener { _, _ -> }, false
            )
        }
    }

    /**
     * isMust is false for a first bind and true only after the replace confirmation; it is passed
     * on unchanged to the view model.
     */
    private fun bindPen(name: String, mac: String, isMust: Boolean = false) {
        viewModel.bindPen(
            activity as BaseActivity, name, mac,
            isMust, {
                // Runs whatever the result is, so the dialog closes after both success and
                // failure.
                listener?.onBindResult(name, it)
                dismiss()
            }
        )
    }

    /**
     * Only applies the theme; it reads nothing from the enclosing fragment.
     */
    inner class ThemedDialog(context: Context) :
        Dialog(context, R.style.Theme_dialog)
}

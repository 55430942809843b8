/*
 * Dialog that asks the user to turn Bluetooth on and reports success through listener. The enable
 * button requests coarse location permission, launches the system enable request and dismisses the
 * dialog. The other button stores false under bluetooth_open_show and dismisses the dialog.
 * onEnabled can come from two places: onActivityResult when the adapter is on, and a state-change
 * receiver on STATE_ON. The receiver is registered in onViewCreated and removed either on STATE_ON
 * or in onDestroyView, and receiverRegistered keeps it from being unregistered twice.
 */
package com.midero.homeschool.main.ui.fragment

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import app.binding.BluetoothOpenDialogBinding
import com.midero.homeschool.PermissionHelper
import preference.PreferenceHelper

open class BlueToothOpenDialogFragment : DialogFragment() {
    lateinit var binding: BluetoothOpenDialogBinding
    var listener: OnBluetoothEnabledListener? = null

    private fun isBluetoothEnabled(): Boolean {
        val manager = activity?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = manager.adapter
        // A null adapter means the device has no Bluetooth, which counts as not enabled.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled
    }

    private fun onEnableClick(view: View) {
        requestBluetoothEnable()
        dismiss()
    }

    private fun onCancelClick(view: View) {
        val activity = requireActivity()
        PreferenceHelper.put(activity, "bluetooth_open_show", false)
        dismiss()
    }

    private fun requestBluetoothEnable() {
        val activity = requireActivity()
        PermissionHelper.requestPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
        val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        // onActivityResult reads neither the request code 1 nor the result code; it checks the
        // adapter state itself.
        startActivityForResult(intent, 1)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.apply {
            // The alpha byte is 0, so the window background is fully transparent and the
            // full-screen window shows only the inflated layout.
            window?.setBackgroundDrawable(ColorDrawable(0x00FFFFFF))
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (isBluetoothEnabled()) {
            listener?.onEnabled()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BluetoothOpenDialogBinding.inflate(inflater, container, false)
        // This is called before the view is returned, because a window feature has to be requested
        // before content is added.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.openText.setOnClickListener {
            onEnableClick(it)
        }

        binding.noTipText.setOnClickListener {
            onCancelClick(it)
        }

        val intentFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        context?.registerReceiver(this.stateChangeReceiver, intentFilter)
        receiverRegistered = context != null
    }

    override fun onDestroyView() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, hence
        // the flag.
        if (receiverRegistered) {
            context?.unregisterReceiver(this.stateChangeReceiver)
            receiverRegistered = false
        }
        super.onDestroyView()
    }

    private var receiverRegistered = false

    private val stateChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                // The Int.MIN_VALUE default matches no branch, so a broadcast without the extra is
                // ignored.
                when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Int.MIN_VALUE)) {
                    BluetoothAdapter.STATE_TURNING_ON -> {
                    }

                    BluetoothAdapter.STATE_TURNING_OFF -> {
                    }

                    BluetoothAdapter.STATE_OFF -> {

                    }

                    BluetoothAdapter.STATE_ON -> {
                        this@BlueToothOpenDialogFragment.listener?.onEnabled()
                        // The receiver unregisters itself after the first STATE_ON, so this path
                        // notifies at most once per registration. The flag is cleared so that
                        // onDestroyView skips the unregister.
                        context.unregisterReceiver(this)
                        receiverRegistered = false
                    }
                }
            }
        }
    }

    interface OnBluetoothEnabledListener {
        fun onEnabled()
    }
}

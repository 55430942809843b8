/*
 * Reacts to Bluetooth HID input-profile connection-state broadcasts. When the state is connected
 * and the device has a non-null address and name, it passes the state and device to the manager
 * held in kwManager. Every other case is logged and dropped. kwManager has to be assigned before a
 * connected event arrives, and it must hold a KwManager because the call casts it.
 */
package com.obvabex.ddb.control;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kw.ddb.internal.manager.ConnectionStateListener;
import kw.ddb.internal.manager.KwManager;
import kw.ddb.internal.util.LogUtil;

//连接广播接收器

public class KwBroadcastReceiver extends BroadcastReceiver {

    public ConnectionStateListener kwManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.debug("KwBroadcastReceiver action == " + action);

        // HID 输入设备连接状态变化
        if(action.equals("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED")) {
            // A missing state extra yields -1, which never matches STATE_CONNECTED, so such
            // broadcasts reach no manager.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,-1);
            BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            LogUtil.debug("CONNECTION_STATE_CHANGED:"+state);

            if(btDevice == null) {
                LogUtil.debug("btDevice == null");
                return;
            }

            if(btDevice.getAddress() == null) {
                LogUtil.debug("btDevice.getAddress() == null");
                return;
            }

            if(btDevice.getName() == null) {
                LogUtil.debug("btDevice.getName() == null");
                return;
            }

            if(state == BluetoothProfile.STATE_CONNECTED) {
                ((KwManager) kwManager).onConnectionStateChanged(state,btDevice);
            }
        }

    }
}

/*
 * Receiver for scan, connection, device identity, battery and firmware-version events, stored in
 * the manager by KwInterface.registerKwCallback.
 */
package com.obvabex.ddb.sdk;

import android.bluetooth.BluetoothDevice;

public interface KwCallback {

    void onScanDevice(BluetoothDevice device);

    void onGattStatus(boolean status);

    void onOid(String name,String address, int status);

    void onBattery(byte power);

    void onVersion(String ver);
}

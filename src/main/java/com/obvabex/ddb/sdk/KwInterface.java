/*
 * Facade that forwards each call to the KwManager singleton or to that manager's gattManager.
 * getInstance builds one instance from the first Context it receives and returns that instance on
 * later calls whatever context is passed. getBattery, getVersion, getMac and getName read
 * gattManager without a null check, so they need a GATT manager in place. GattClose and
 * getGattState handle its absence.
 */
package com.obvabex.ddb.sdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import kw.ddb.internal.manager.KwGattManager;
import kw.ddb.internal.manager.KwManager;

import java.util.ArrayList;

public class KwInterface {

/**
 * volatile lets the double-checked locking in getInstance publish a fully constructed instance to
 * other threads.
 */
public static volatile KwInterface instance;

public KwManager kwManager;


public static KwInterface getInstance(Context context) {
    if(instance == null) {
        synchronized(KwInterface.class){
            if( instance  == null) {
                instance = new KwInterface(context);
            }
        }
    }
    return instance;
}

public KwInterface(Context context) {
    kwManager =  KwManager.getInstance(context);
}

// 获取已配对设备列表
public static ArrayList<BluetoothDevice> getPairDevices(){
    return KwManager.getPairDevices();
}
// 开始扫描
public void startScan() {
    kwManager.startScan();
}

// 连接
public void connectGatt(BluetoothDevice device) {
    kwManager.connectGatt(device);
}

// 断开连接，释放资源
public void GattClose() {
    kwManager.closeGatt();
    // After the manager's own close, the GATT manager is closed as well when one exists.
    KwGattManager gattManager = kwManager.gattManager;
    if (gattManager != null) {
        gattManager.close();
    }
}

//开启数据解析
public void resolverOpen() {
    kwManager.resolverOpen();
}

//关闭数据解析
public void resolverClose() {
    kwManager.resolverClose();
}


//获取 设备电量
public void getBattery() {
    kwManager.gattManager.getBattery();
}
// 获取 固件版本
public void getVersion() {
    kwManager.gattManager.getVersion();
}

public String getMac() {
    return kwManager.gattManager.getDevice().getAddress();
}

public String getName() {
    return kwManager.gattManager.getDevice().getName();
}
public boolean getGattState() {
   KwGattManager gattManager = kwManager.gattManager;
   return gattManager != null ? gattManager.isConnected() : false;
}

//注册上层对SDK 接口的实现
//后续KwManager 回调 KwCallback callback的接口
public void registerKwCallback(KwCallback callback) {
    kwManager.callback = callback;
}
}

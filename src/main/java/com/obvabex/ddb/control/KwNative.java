/*
 * Bridges Java and the native kwddb library through a lazily created singleton. The native methods
 * send commands for a device address given as bytes. The native side answers through onCallback,
 * which logs the tag and data and forwards both to the registered listener. setListener must be
 * given a KwGattManager, since onCallback casts it; until a listener is set, answers are only
 * logged.
 */
package com.obvabex.ddb.control;

import kw.ddb.internal.manager.KwGattManager;
import kw.ddb.internal.manager.NativeResponseListener;
import kw.ddb.internal.util.LogUtil;

public class KwNative {
	public static KwNative instance;
	public NativeResponseListener response;

	/**
	 * 获取KwNative单例对象
	 * @return 单例对象
	 */
	public static KwNative getInstance(){
		if(instance == null){
			synchronized (KwNative.class) {
				if(instance == null){
					instance = new KwNative();
				}
			}
		}
		
		return instance;
	}
	

	// 实现 JNI 回调函数
	public void onCallback(final int CMDTag,final  byte[] data)  {
		LogUtil.debug("onCallback , event:"+CMDTag);
		LogUtil.printBytes(data);
		if(response != null) {
			((KwGattManager)response).onNativeCallback(CMDTag,data);
		}
	}

	public  void  setListener(NativeResponseListener listener) {
		response = listener;
	}

	public native boolean isKwRCUResponse(byte[] response);
	public native void enableDdbCommand(byte[] address,boolean enable);
	public native void sendGetVersionCommand(byte[] address);
	public native void sendGetBatteryCommand(byte[] address);

	// 初始化 JNI 层
	public native void jniInitial();
	// 释放 JNI 层
	public native void jniClose();

	// 将 JNI 库加载进来
	static {
		System.loadLibrary("kwddb");
	}
}

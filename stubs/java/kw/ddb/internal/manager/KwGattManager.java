// Stand-in for the reading pen SDK internals (kw.ddb.internal, shipped only inside the vendor SDK):
// the pen is a device, so this plain stand-in answers from the phone's Bluetooth adapter (Robolectric
// shadows it in tests) and passes the pen's events on through the SDK's own callbacks.
package kw.ddb.internal.manager;

import android.bluetooth.BluetoothDevice;

import com.obvabex.ddb.sdk.KwCallback;

import java.nio.charset.StandardCharsets;

import kw.ddb.internal.util.LogUtil;

/**
 * The link to one connected pen. What the pen sends arrives in onNativeCallback: CMD_OID carries
 * the text "oid,chip,keyType", CMD_BATTERY one byte of charge, CMD_VERSION the firmware text.
 */
public class KwGattManager implements NativeResponseListener {
    public static final int CMD_OID = 1;
    public static final int CMD_BATTERY = 2;
    public static final int CMD_VERSION = 3;

    private final KwManager manager;
    private final BluetoothDevice device;
    private volatile boolean connected = true;
    private byte battery = 100;
    private String version = "1.0";

    KwGattManager(KwManager manager, BluetoothDevice device) {
        this.manager = manager;
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public boolean isConnected() {
        return connected;
    }

    public void getBattery() {
        KwCallback callback = manager.callback;
        if (callback != null) {
            callback.onBattery(battery);
        }
    }

    public void getVersion() {
        KwCallback callback = manager.callback;
        if (callback != null) {
            callback.onVersion(version);
        }
    }

    public void close() {
        connected = false;
    }

    @Override
    public void onNativeCallback(int cmdTag, byte[] data) {
        LogUtil.debug("onNativeCallback " + cmdTag);
        KwCallback callback = manager.callback;
        if (!connected || callback == null || data == null) {
            return;
        }
        switch (cmdTag) {
            case CMD_OID:
                if (!manager.isResolverOpen()) {
                    return;
                }
                String[] parts = new String(data, StandardCharsets.UTF_8).split(",");
                int keyType = parts.length > 2 ? Integer.parseInt(parts[2].trim()) : 0;
                callback.onOid(parts[0].trim(), parts.length > 1 ? parts[1].trim() : "", keyType);
                break;
            case CMD_BATTERY:
                if (data.length > 0) {
                    battery = data[0];
                    callback.onBattery(battery);
                }
                break;
            case CMD_VERSION:
                version = new String(data, StandardCharsets.UTF_8);
                callback.onVersion(version);
                break;
            default:
                break;
        }
    }
}

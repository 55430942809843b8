// Stand-in for the reading pen SDK internals (kw.ddb.internal, shipped only inside the vendor SDK):
// the pen is a device, so this plain stand-in answers from the phone's Bluetooth adapter (Robolectric
// shadows it in tests) and passes the pen's events on through the SDK's own callbacks.
package kw.ddb.internal.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.obvabex.ddb.control.KwBroadcastReceiver;
import com.obvabex.ddb.sdk.KwCallback;

import java.util.ArrayList;

import kw.ddb.internal.util.LogUtil;

/**
 * Scanning reports the devices the Bluetooth adapter knows (its bonded devices) and connects the
 * first of them, as the pen SDK connects the pen its scan finds; a scan that finds the pen already
 * connected reports that connection again. A pen also connects when the system reports its HID
 * input connection, which KwBroadcastReceiver, registered here, hands to onConnectionStateChanged;
 * connectGatt connects a device directly. A connection is reported a moment later, on the main
 * thread, as a device's would be.
 */
public class KwManager implements ConnectionStateListener {
    public static final String ACTION_INPUT_CONNECTION_STATE_CHANGED =
            "android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED";

    private static KwManager instance;

    public KwGattManager gattManager;
    public KwCallback callback;
    private boolean resolverOpen;

    public static synchronized KwManager getInstance(Context context) {
        if (instance == null) {
            instance = new KwManager(context.getApplicationContext());
        }
        return instance;
    }

    private KwManager(Context context) {
        KwBroadcastReceiver receiver = new KwBroadcastReceiver();
        receiver.kwManager = this;
        IntentFilter filter = new IntentFilter(ACTION_INPUT_CONNECTION_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static ArrayList<BluetoothDevice> getPairDevices() {
        ArrayList<BluetoothDevice> devices = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled() && adapter.getBondedDevices() != null) {
            devices.addAll(adapter.getBondedDevices());
        }
        return devices;
    }

    public void startScan() {
        LogUtil.debug("startScan");
        KwCallback cb = callback;
        if (cb == null) {
            return;
        }
        ArrayList<BluetoothDevice> devices = getPairDevices();
        for (BluetoothDevice device : devices) {
            cb.onScanDevice(device);
        }
        KwGattManager gatt = gattManager;
        if (gatt != null && gatt.isConnected() && devices.contains(gatt.getDevice())) {
            reportConnected(gatt);
        } else if (!devices.isEmpty()) {
            connectGatt(devices.get(0));
        }
    }

    public void connectGatt(BluetoothDevice device) {
        if (gattManager != null && gattManager.isConnected()
                && gattManager.getDevice().getAddress().equals(device.getAddress())) {
            return;
        }
        gattManager = new KwGattManager(this, device);
        reportConnected(gattManager);
    }

    private void reportConnected(final KwGattManager gatt) {
        new Handler(Looper.getMainLooper()).post(() -> {
            KwCallback cb = callback;
            if (cb != null && gatt == gattManager && gatt.isConnected()) {
                cb.onGattStatus(true);
            }
        });
    }

    public void closeGatt() {
        if (gattManager != null) {
            gattManager.close();
        }
    }

    public void resolverOpen() {
        resolverOpen = true;
    }

    public void resolverClose() {
        resolverOpen = false;
    }

    boolean isResolverOpen() {
        return resolverOpen;
    }

    @Override
    public void onConnectionStateChanged(int state, BluetoothDevice device) {
        if (state == BluetoothProfile.STATE_CONNECTED) {
            connectGatt(device);
        }
    }
}

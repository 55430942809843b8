// Stand-in for the reading pen SDK internals (kw.ddb.internal, shipped only inside the vendor SDK):
// the pen is a device, so this plain stand-in answers from the phone's Bluetooth adapter (Robolectric
// shadows it in tests) and passes the pen's events on through the SDK's own callbacks.
package kw.ddb.internal.manager;

import android.bluetooth.BluetoothDevice;

public interface ConnectionStateListener {
    void onConnectionStateChanged(int state, BluetoothDevice device);
}

// Stand-in for the reading pen SDK internals (kw.ddb.internal, shipped only inside the vendor SDK):
// the pen is a device, so this plain stand-in answers from the phone's Bluetooth adapter (Robolectric
// shadows it in tests) and passes the pen's events on through the SDK's own callbacks.
package kw.ddb.internal.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "KwDdb";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void printBytes(byte[] data) {
        if (data == null) {
            Log.d(TAG, "null");
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X ", b));
        }
        Log.d(TAG, sb.toString().trim());
    }
}

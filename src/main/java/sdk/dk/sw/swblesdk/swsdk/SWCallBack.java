/*
 * Declares callbacks that an implementer receives: a GATT success flag, device name, MAC address,
 * text message, and an integer code with a string.
 */
package sdk.dk.sw.swblesdk.swsdk;

public interface SWCallBack {

    void onGattStatus(boolean success);

    void onDeviceName(String name);

    void onMacAddress(String address);

    void onMsg(String msg);

    void onOIDcode(int resultcode, String oid);

}

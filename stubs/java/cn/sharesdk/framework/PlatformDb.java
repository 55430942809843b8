/*
 * Stand-in for the ShareSDK (cn.sharesdk), which no registry serves: the account a platform holds
 * after a sign-in.
 */
package cn.sharesdk.framework;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class PlatformDb {
    private final Map<String, String> values = new LinkedHashMap<>();

    public synchronized void put(String key, String value) {
        values.put(key, value);
    }

    public synchronized String get(String key) {
        return values.get(key);
    }

    public synchronized void clear() {
        values.clear();
    }

    /**
     * The held account as one JSON object, or null when no account is held.
     */
    public synchronized String exportData() {
        if (values.isEmpty()) {
            return null;
        }
        return new JSONObject(values).toString();
    }
}

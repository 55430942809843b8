// Stand-in for the oral-evaluation SDK (no public registry serves it; the scoring server can't be had):
// builds the one-entry maps the handlers pass to the Arbitrator.
package com.altemex.edu.oraleval.sdk.sep15.utils;

import java.util.HashMap;

public class MapUtil {
    public static HashMap<String, Object> toMap(Object value, String key) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}

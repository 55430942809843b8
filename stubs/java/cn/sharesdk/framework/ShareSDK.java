/*
 * Stand-in for the ShareSDK (cn.sharesdk), which no registry serves: hands out one Platform per
 * platform name.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.tencent.qq.QQ;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            if (QQ.NAME.equals(name)) {
                platform = new QQ();
            } else {
                throw new IllegalArgumentException("Unknown platform: " + name);
            }
            platforms.put(name, platform);
        }
        return platform;
    }
}

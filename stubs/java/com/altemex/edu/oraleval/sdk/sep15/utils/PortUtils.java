// Stand-in for the oral-evaluation SDK (no public registry serves it; the scoring server can't be had):
// the scoring server's default ports.
package com.altemex.edu.oraleval.sdk.sep15.utils;

public class PortUtils {
    public static final int CHINESE_PORT = 8090;
    public static final int ENGLISH_PORT = 8080;

    public static int getDefaultPort(boolean chinese) {
        return chinese ? CHINESE_PORT : ENGLISH_PORT;
    }
}

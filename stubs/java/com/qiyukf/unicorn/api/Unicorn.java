// Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn, not served by any registry): a plain
// replacement that keeps its init state and opens no service screen.
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.util.Log;

public final class Unicorn {
    private static Context appContext;

    private Unicorn() {
    }

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized boolean isInit() {
        return appContext != null;
    }

    public static synchronized void openServiceChat(Context context, String sourceUrl, String sourceTitle, String question) {
        if (appContext == null) {
            return;
        }
        Log.i("Unicorn", "service chat: " + sourceTitle + " / " + question);
    }

    public static synchronized void logout() {
    }
}

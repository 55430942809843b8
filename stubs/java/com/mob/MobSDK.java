// Stand-in for MobSDK (com.mob, the ShareSDK base, not served by any registry): a plain replacement
// that keeps the context and the privacy-policy answer it is given.
package com.mob;

import android.content.Context;

public final class MobSDK {
    private static Context context;
    private static boolean policyGranted;

    private MobSDK() {
    }

    public static synchronized void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** callback, when given, runs once the answer is stored. */
    public static synchronized void submitPolicyGrantResult(boolean granted, Runnable callback) {
        policyGranted = granted;
        if (callback != null) {
            callback.run();
        }
    }
}

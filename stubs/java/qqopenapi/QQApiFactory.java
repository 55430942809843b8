/*
 * Stand-in for the QQ wallet open-pay SDK, which no registry serves.
 */
package qqopenapi;

import android.content.Context;

public final class QQApiFactory {
    private QQApiFactory() {
    }

    public static QQApi create(Context context, String appId) {
        return new QQApi(context, appId);
    }
}

/*
 * Forwards a named analytics event to Umeng's MobclickAgent using the given context.
 */
package com.midero.homeschool.system

import android.content.Context
import com.umeng.analytics.MobclickAgent

object EventTracker {
    fun trackEvent(context: Context, event:String) {
        MobclickAgent.onEvent(context, event)
    }
}

/*
 * Starts Umeng analytics with the application context, tagged with the manifest's channel name.
 */
package com.midero.homeschool.thirdparty

import android.content.Context
import com.midero.homeschool.util.DeviceInfo
import com.umeng.analytics.MobclickAgent

object UmengHelper {
    fun init(ctx: Context) {
        MobclickAgent.init(ctx.applicationContext, DeviceInfo.getChannel(ctx))
    }
}

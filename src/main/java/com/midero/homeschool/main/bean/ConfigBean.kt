package com.midero.homeschool.main.bean

import com.google.gson.annotations.SerializedName
import com.midero.homeschool.App
import com.midero.homeschool.util.TextUtil

/**
 * The app configuration served by the config endpoint: the page whitelist and the update info
 * per platform.
 */
class ConfigBean {

    class Common {
        @SerializedName("urlWhiteList")
        var urlWhiteList: ArrayList<String>? = null
    }

    class AndroidUpdate {
        @SerializedName("isForceUpdate")
        var isForceUpdate: Boolean = false
        @SerializedName("isGeneralForceUpdate")
        var isGeneralForceUpdate: Boolean = false
        @SerializedName("currentVersion")
        var currentVersion: String? = null
        @SerializedName("dlUrl")
        var dlUrl: String? = null
        @SerializedName("updateLog")
        var updateLog: String? = null
        @SerializedName("md5")
        var md5: String? = null
    }

    @SerializedName("common")
    var common: Common? = null
    @SerializedName("android")
    var android: AndroidUpdate? = null

    /**
     * True when the served Android version is newer than the installed one.
     */
    fun hasNewUpdate(): Boolean {
        val ctx = App.appContext
        val installed = ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName
        return TextUtil.isNewerVersion(android?.currentVersion, installed)
    }
}

/*
 * Checks and requests runtime permissions behind a version gate: below Android M (API 23) every
 * permission counts as granted and the request calls do nothing, while from M on they go to the
 * platform's checkSelfPermission and requestPermissions.
 */
package com.midero.homeschool

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.fragment.app.Fragment

/**
 * 权限管理辅助类
 */
object PermissionHelper {
    /**
     * 检查指定权限
     */
    fun hasPermission(context: Context, permission: String): Boolean {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) true else false
    }

    fun requestPermission(activity: Activity, permission: String, requestCode: Int = 0) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) activity.requestPermissions(arrayOf(permission), requestCode)
    }

    fun requestPermissions(activity: Activity, permissions: Array<String>?, requestCode: Int = 0) {
        // A null or empty array returns before any request is made.
        if (permissions == null || permissions.isEmpty()) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) activity.requestPermissions(permissions, requestCode)
    }

    /**
     * The request goes through the fragment, so the result reaches that fragment's
     * onRequestPermissionsResult.
     */
    fun requestFragmentPermission(fragment: Fragment, permission: String, requestCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) fragment.requestPermissions(arrayOf(permission), requestCode)
    }


}

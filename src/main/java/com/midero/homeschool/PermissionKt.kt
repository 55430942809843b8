/*
 * Shortcut that checks a permission for a BaseActivity through PermissionHelper.
 */
package com.midero.homeschool

/**
 * 是否具有权限permission
 */
fun BaseActivity.hasPermission(permission: String): Boolean {
    return PermissionHelper.hasPermission(this, permission)
}

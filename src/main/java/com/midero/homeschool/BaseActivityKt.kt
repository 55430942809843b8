/*
 * Extension helpers: a title substring check, a cast of applicationContext to App, and lazy view,
 * string and colour lookups that resolve only on first access.
 */
package com.midero.homeschool

import android.content.Context
import android.text.TextUtils
import android.view.View

fun BaseActivity.hasLabel(labelName: String): Boolean {
    // A null or empty currentTitle yields false; otherwise labelName is matched as a plain
    // substring.
    return if (currentTitle == null || TextUtils.isEmpty(currentTitle)) {
        false
    } else {
        currentTitle!!.contains(labelName)
    }
}

fun Context.toApp(): App = applicationContext as App

fun <T : View> BaseActivity.bindActivityView(res: Int): Lazy<T> = lazy { findViewById<T>(res) }

fun <T : View> View.bindView(res: Int): Lazy<T> = lazy { findViewById<T>(res) }

fun View.bindString(res: Int): Lazy<String> = lazy { resources.getString(res) }

fun Context.bindString(res: Int): Lazy<String> = lazy { resources.getString(res) }

fun Context.bindColor(res: Int): Lazy<Int> = lazy { resources.getColor(res) }

/*
 * Shows a short toast from a string resource or from text by posting it to the App handler instead
 * of showing it at once; the application context must be App, otherwise the cast throws
 * ClassCastException.
 */
package com.midero.homeschool.util

import android.content.Context
import android.widget.Toast
import com.midero.homeschool.App

fun Context.showToastRes(resId: Int) {
    val app = applicationContext as App

    app.handler.post({
        val toast = Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT)
        toast.show()
    })
}

fun Context.showToast(s: String?) {
    val app = applicationContext as App

    app.handler.post({
        val toast = Toast.makeText(this, s, Toast.LENGTH_SHORT)
        toast.show()
    })
}

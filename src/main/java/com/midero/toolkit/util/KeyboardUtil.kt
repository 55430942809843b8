/*
 * Shows and hides the soft keyboard through InputMethodManager, for one view or for an activity's
 * focused view.
 */
package com.midero.toolkit.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtil {
    /**
     * Returns the object itself, so instance and KeyboardUtil are the same.
     */
    val instance: KeyboardUtil
        get() = this

    fun showKeyboard(view: View) {
        view.requestFocus()
        // The cast throws if the service is null.
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the view's window token, which is null while the view is detached.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Hides the keyboard of the activity's focused view, if there is one.
     */
    fun hideKeyboard(activity: Activity?) {
        // With no activity or no focused view, the keyboard is left alone.
        val view = activity?.currentFocus ?: return
        hideKeyboard(view)
    }
}

/*
 * Shows PrivacyFragment until the user's privacy authorization flag is stored. Otherwise it runs
 * the callback set through setAuthorizedCallback.
 */
package com.midero.homeschool.main.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.main.ui.fragment.PrivacyFragment
import preference.PreferenceHelper

class PrivacyViewModel(application: Application) : AndroidViewModel(application) {
    private var authorizedCallback: (() -> Unit)? = null

    fun checkPrivacyAuthorized(activity: BaseActivity) {
        // The flag is read from the GLOBAL_USER_SETTING store with a default of false, so a
        // missing value counts as not authorized.
        if (!PreferenceHelper.get(activity, "user_give_authorize", false, "GLOBAL_USER_SETTING")) {
            PrivacyFragment.start(activity)
        } else {
            // Nothing happens on this path unless setAuthorizedCallback was called first.
            authorizedCallback?.invoke()
        }
    }

    fun setAuthorizedCallback(callback: (() -> Unit)?) {
        authorizedCallback = callback
    }
}

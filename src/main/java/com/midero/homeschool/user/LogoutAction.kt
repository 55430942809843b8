/*
 * Clears local state on logout. It wipes the activity's preferences, then deletes every row of the
 * user data table in the app database.
 */
package com.midero.homeschool.user

import com.midero.homeschool.BaseActivity
import com.midero.homeschool.database.AppDbHelper
import preference.PreferenceHelper

internal class LogoutAction(private val activity: BaseActivity) : Function0<Unit> {
    override fun invoke() {
        PreferenceHelper.clear(activity)
        AppDbHelper.getInstance(activity).appDb.userDataDao().deleteAll()
    }
}

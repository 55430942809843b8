/*
 * Shows the notification settings screen from a fixed layout with a localized title, opened
 * through ActivityStack by start. The class keeps no state of its own and loads no data.
 */
package com.midero.homeschool.main.ui.activity

import android.os.Bundle
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.util.ActivityStack

class NotificationSettingActivity : BaseActivity() {
    companion object {
        fun start(activity: BaseActivity) {
            ActivityStack.startActivity(activity, NotificationSettingActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_setting)
        updateTitle(getString(R.string.noti_setting))
    }
}

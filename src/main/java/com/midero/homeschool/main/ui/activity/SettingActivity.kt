/*
 * Shows the settings screen, reached through an ARouter route in the needLogin group, and forwards
 * taps on its items to the parent-lock, notification, account, about and logout flows. All five
 * clickable views share one listener that branches on view id, so a new item needs both a listener
 * registration in onCreate and a branch in handleClick. The parent-lock label follows a LiveData
 * held on ParentLockViewModel's companion, observed with this activity as lifecycle owner.
 */
package com.midero.homeschool.main.ui.activity

import android.os.Bundle
import android.view.View
import app.binding.SettingBinding
import com.alibaba.android.arouter.facade.annotation.Route
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.bean.ParentLock
import com.midero.homeschool.user.ui.activity.AccountManagerActivity
import com.midero.homeschool.user.ui.activity.ParentLockActivity
import com.midero.homeschool.user.viewmodel.ParentLockViewModel
import com.alibaba.android.arouter.launcher.ARouter

@Route(path = "/needLogin/setting", group = "needLogin")
class SettingActivity : BaseActivity() {
    companion object {
        fun start() {
            val bundle = Bundle()
            ARouter.getInstance().build("/needLogin/setting").with(bundle).navigation()
        }
    }

    private val vBinding: SettingBinding by lazy {
        SettingBinding.inflate(layoutInflater)
    }

    /**
     * Ids with no branch are ignored; logout is handed to UserBiz with this activity as context.
     */
    private fun handleClick(v: View) {
        when (v.id) {
            R.id.itemResLockSetting -> ParentLockActivity.navigateToParentLock()
            R.id.itemNotiSetting -> NotificationSettingActivity.start(this)
            R.id.itemMyAccountManager -> AccountManagerActivity.start(this)
            R.id.itemAbout -> AboutActivity.start(this)
            R.id.btnLoginOut -> UserBiz.getInstance().loginOut(this)
        }
    }

    private val clickListener = View.OnClickListener {
        handleClick(it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(vBinding.root)

        val headerStr = getString(R.string.setting)
        updateTitle(headerStr)


        vBinding.itemResLockSetting.setOnClickListener(clickListener)
        vBinding.itemNotiSetting.setOnClickListener(clickListener)
        vBinding.itemMyAccountManager.setOnClickListener(clickListener)
        vBinding.itemAbout.setOnClickListener(clickListener)
        vBinding.btnLoginOut.setOnClickListener(clickListener)

        // With this activity as owner, updates stop once it is destroyed; if the LiveData already
        // holds a value, it is delivered when the activity starts, so no separate initial label
        // update is needed.
        ParentLockViewModel.lockLiveData.observe(this) { pl ->
            updateLockStatus(pl)
        }
    }

    /**
     * A null lock and a lock whose hasSet() is false both show the go-to-setting text; only a lock
     * that has been set shows the opened text.
     */
    private fun updateLockStatus(pl: ParentLock?) {
        if (pl == null || !pl.hasSet()) {
            vBinding.labelResLockSetting.setText(getString(R.string.go_to_setting))
        } else {
            vBinding.labelResLockSetting.setText(getString(R.string.has_opened))
        }
    }

    override fun onResume() {
        super.onResume()
    }

}

/*
 * Base class for tab pages: on creation it reads whether user info is needed from its arguments
 * and subscribes to user info updates, caching each value and passing it to the subclass hook. It
 * reports page start and end to the analytics agent on resume and pause. It keeps a loaded flag
 * that onLoaded sets and onUnloaded clears, and onLoaded also applies the tab's status bar colour.
 */
package com.midero.homeschool.main.ui.fragment

import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.annotation.ColorInt
import androidx.fragment.app.activityViewModels
import com.midero.homeschool.BaseFragment
import com.midero.homeschool.R
import com.midero.homeschool.main.viewmodel.MainViewModel
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.bean.UserInfo
import com.midero.homeschool.util.setStatusBarColor
import com.umeng.analytics.MobclickAgent

abstract class BaseTabFragment : BaseFragment() {
    companion object {
        private const val KEY_NEED_USER_INFO = "KEY_NEED_USER_INFO"
    }

    var tabIndex = 0

    var needUserInfo: Boolean = false
        private set
    var userInfo: UserInfo? = null

    /**
     * Volatile so isLoaded sees the latest value written by onLoaded or onUnloaded from any
     * thread.
     */
    @Volatile
    private var loaded = false
    val isLoaded: Boolean
        get() = loaded

    private val mainViewModel by activityViewModels<MainViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, needUserInfo stays false.
        arguments?.let {
            needUserInfo = it.getBoolean(KEY_NEED_USER_INFO)
        }

        // userInfo is assigned before onUserInfoChanged runs, so the field and the argument agree
        // inside the hook.
        UserBiz.getInstance().observeUserInfo(this) {
            userInfo = it
            onUserInfoChanged(userInfo)
        }
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(this.javaClass.name)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(this.javaClass.name)
    }

    abstract fun onUserInfoChanged(userInfo: UserInfo?)

    @CallSuper
    open fun onUnloaded(savedInstanceState: Bundle?) {
        loaded = false
    }

    /**
     * Overrides must call super, or the flag and the status bar colour are not updated.
     */
    @CallSuper
    open fun onLoaded(savedInstanceState: Bundle?) {
        loaded = true
        baseActivity.setStatusBarColor(getStatusBarColor())
    }

    @ColorInt
    open fun getStatusBarColor(): Int {
        return resources.getColor(R.color.colorPrimaryDark)
    }
}

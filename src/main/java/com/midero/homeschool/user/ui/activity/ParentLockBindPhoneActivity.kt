/*
 * Container activity registered with ARouter under the needLogin group. It shows BindPhoneFragment
 * in rootView. navigateToBindPhone opens this same route path with an empty bundle.
 */
package com.midero.homeschool.user.ui.activity

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.BaseFragment
import com.midero.homeschool.R
import com.midero.homeschool.user.ui.fragment.BindPhoneFragment

/**
 * 家长锁-绑定手机页面容器。
 */
@Route(path = "/needLogin/parentLockBindPhone", group = "needLogin")
class ParentLockBindPhoneActivity : BaseActivity() {

    /**
     * Synchronized on the activity instance. A null fragment is ignored, and replace swaps out
     * whatever fragment rootView currently holds.
     */
    @Synchronized
    private fun showFragment(fragment: BaseFragment?) {
        if (fragment == null) {
            return
        }
        supportFragmentManager.beginTransaction().run {
            replace(R.id.rootView, fragment)
            // commit runs asynchronously and throws IllegalStateException if it is called after
            // the activity state has been saved.
            commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_lock_bind_phone)
        // This also runs on recreation, so a new fragment replaces any fragment the
        // FragmentManager restored.
        showFragment(BindPhoneFragment())
    }

    companion object {
        fun navigateToBindPhone() {
            val bundle = Bundle()
            ARouter.getInstance()
                .build("/needLogin/parentLockBindPhone")
                .with(bundle)
                .navigation()
        }
    }
}

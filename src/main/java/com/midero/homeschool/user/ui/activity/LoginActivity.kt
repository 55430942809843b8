/*
 * Runs the login flow as a series of fragments inside the rootView container. onCreate sets the
 * layout and registers a window-event callback that lets the view model open the numbered screens.
 * It adds the start page only on a fresh launch. switchFragment replaces the current screen with
 * animations and a back-stack entry, and handleBack pops those entries one at a time before
 * closing the activity. finish reports the login result as an event and can then route to a page
 * the caller asked for.
 */
package com.midero.homeschool.user.ui.activity

import android.os.Bundle
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.fragment.app.FragmentTransaction
import app.binding.LoginBinding
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.postDelayed2
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.event.LoginComplete
import com.midero.homeschool.user.ui.fragment.BaseLoginFragment
import com.midero.homeschool.user.ui.fragment.StartFragment
import com.midero.homeschool.user.viewmodel.LoginViewModel
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.EventBusHelper

@Route(path = "/me/login")
class LoginActivity : BaseActivity() {
    private var startFragment: StartFragment? = null
    private val viewModel by viewModels<LoginViewModel>()

    val binding by lazy {
        LoginBinding.inflate(layoutInflater)
    }

    private fun createFragmentTransaction(): FragmentTransaction {
        val transaction = supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right)
        return transaction
    }

    /**
     * 首次显示选项页
     */
    private fun showStartFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        startFragment = StartFragment()
        // The start page is added without a back-stack entry, so a back press with an empty stack
        // finishes the activity rather than removing this page.
        transaction.add(R.id.rootView, startFragment!!)
        transaction.commit()
    }


    override fun handleBack() {
        val fm = supportFragmentManager
        // Each press undoes one switchFragment call; at zero entries the activity is closed
        // through ActivityStack.
        if (fm.backStackEntryCount >= 1) {
            fm.popBackStackImmediate()
        } else ActivityStack.finishActivity(this)
    }

    override fun finish() {
        super.finish()
        val userinfo = UserBiz.getInstance().getCurrentUserInfo()
        // The event is posted on every finish, with 1 when user info exists and 2 otherwise, so
        // subscribers learn about a cancelled login too.
        EventBusHelper.postStickyEvent(
                LoginComplete(if (userinfo != null) 1 else 2))

        // 登录后需要定位到某个Activity的
        val intent = getIntent()
        val extras = intent?.getExtras()
        // Redirecting needs a logged-in user and the flag key in the launch extras; only the key's
        // presence is checked, not its value.
        if (userinfo != null && extras != null) {
            if (extras.containsKey("NEED_TO_TARGET_UI_AFTER_LOGIN")) {
                val path = extras.getString("AROUTE_PATH")
                if (!path.isNullOrEmpty()) {
                    postDelayed2({ ARouter.getInstance().build(path).navigation() }, 0)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        setContentView(binding.root)
        // Event ids 1 to 7 each open one screen through the view model with this activity; any
        // other id is ignored.
        viewModel.setWindowEvent { eventId ->
            when(eventId){
                1 -> viewModel.showLoginCodeFragment(this)
                2 -> viewModel.showForgetPwdFragment(this)
                3 -> viewModel.showRegistFragment(this)
                4 -> viewModel.showSetPwdFragment(this)
                5 -> viewModel.showLoginPwdFragment(this)
                6 -> viewModel.showThirdPlatformAddPhoneFragment(this)
                7 -> viewModel.showPhoneLoginFragment(this)
                else ->{

                }
            }
        }
        // On recreation the fragment manager restores the existing fragments, so adding the start
        // page again would stack a duplicate.
        if (savedInstanceState == null) showStartFragment()
    }

    /**
     * The lock is this activity instance, so concurrent calls build and commit their transactions
     * one after another.
     */
    @Synchronized
    fun switchFragment(fragment: BaseLoginFragment?) {
        if (fragment == null) return
        val transaction = createFragmentTransaction()
        transaction.replace(R.id.rootView, fragment)
        // The null name gives an unnamed entry, which handleBack pops one at a time.
        transaction.addToBackStack(null)
        transaction.commit()
    }


    companion object {
        /**
         * 打开登录机制的界面
         */
        fun navigateToLogin() {
            // The path must match this class's @Route value.
            ARouter.getInstance().build("/me/login").navigation()
        }
    }
}

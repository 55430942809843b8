/*
 * Shows the signed-in user's account screen, with rows for phone, password, QQ and WeChat, and
 * lets the user bind or unbind QQ and WeChat. Two sources set which rows are visible: the observed
 * user info in updateUserStatus and a one-off server fetch in requestUserBindStatus, and whichever
 * callback runs last decides. Bind and unbind calls go through AccountViewModel, and
 * handleBindResult handles its netResult to show toasts, dialogs and a user-info refresh.
 * Unbinding the only remaining link goes through a confirm dialog that logs the user out
 * afterwards. Phone and password rows open fragments on the back stack.
 */
package com.midero.homeschool.user.ui.activity

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.activity.viewModels
import androidx.fragment.app.FragmentTransaction
import app.binding.AccountManagerBinding
import com.alibaba.android.arouter.facade.annotation.Route
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.main.ui.view.CustomDialog2
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.bean.UserInfo
import com.midero.homeschool.user.ui.fragment.BaseAccountFragment
import com.midero.homeschool.user.ui.fragment.BindPhoneFragment
import com.midero.homeschool.user.ui.fragment.ModifyPasswordFragment
import com.midero.homeschool.user.ui.fragment.ModifyPhoneFragment
import com.midero.homeschool.user.ui.fragment.UnbindConfirmDialogFragment
import com.midero.homeschool.user.viewmodel.AccountViewModel
import com.midero.homeschool.util.TextUtil
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.homeschool.util.showToastRes
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.ViewClickHelper
import com.alibaba.android.arouter.launcher.ARouter

/**
 * The router builds this screen from this path, so start() below must use the same string.
 */
@Route(path = "/needLogin/accountManager", group = "needLogin")
class AccountManagerActivity : BaseActivity() {

    companion object {
        /**
         * Opens the screen by router path with an empty Bundle rather than with an Intent.
         */
        fun start(activity: BaseActivity) {
            ARouter.getInstance().build("/needLogin/accountManager")
                .with(Bundle()).navigation()
        }
    }

    /**
     * Inflated on first access, which is the setContentView call in onCreate.
     */
    val vBinding by lazy { AccountManagerBinding.inflate(layoutInflater) }
    /**
     * Set only inside the updateUserStatus observer. Both unbind dialogs read it, so user info
     * must have been delivered before a confirm runs, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var loginUser: UserInfo
    /**
     * These fragments are created once per activity instance and reused each time their row is
     * tapped.
     */
    private val modifyPhoneFragment = ModifyPhoneFragment()
    private val modifyPasswordFragment = ModifyPasswordFragment()
    private val bindPhoneFragment = BindPhoneFragment()

    private val viewModel by viewModels<AccountViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(vBinding.root)
        updateTitle(getString(R.string.account_manager_str))
        // Registers the user-info observer before any click listener, so the rows get their first
        // state from cached user info.
        updateUserStatus()
        vBinding.modifyPhoneText.setOnClickListener { onPhoneFragmentClick(this, it) }
        vBinding.modifyPassText.setOnClickListener { onPasswordFragmentClick(this, it) }
        vBinding.bindPhoneText.setOnClickListener { onThirdFragmentClick(this, it) }

        // Bind results do not return here. They arrive later through viewModel.netResult, which is
        // observed below.
        ViewClickHelper.throttleClick(vBinding.bindQqText) {
            viewModel.bindQQ(this)
        }
        ViewClickHelper.throttleClick(vBinding.bindWeChatText) {
            viewModel.bindWeChat(this)
        }
        ViewClickHelper.throttleClick(vBinding.unbindQqText) {
            // Confirming unbinds QQ directly if a phone or WeChat link remains. Example: phone
            // empty and wxUnionid empty means QQ is the only link, so showUnBindConfirmUI(1) takes
            // the path that logs out after unbinding.
            CustomDialog2.showResDialog(
                this, R.string.unbind_qq_title, R.string.unbind_qq_warring,
                R.string.ok_operation, R.string.cancel,
                { _, _ ->
                    if (!TextUtils.isEmpty(loginUser.phone) || !TextUtils.isEmpty(loginUser.wxUnionid)) {
                        viewModel.unBindQQ(this) {} //解绑qq
                    } else {
                        showUnBindConfirmUI(1)
                    }
                },
                null, false
            )
        }
        ViewClickHelper.throttleClick(vBinding.unbindWeChatText) {
            CustomDialog2.showResDialog(
                this, R.string.unbind_wechat_title, R.string.unbind_wechat_warring,
                R.string.ok_operation, R.string.cancel,
                { _, _ ->
                    if (!TextUtils.isEmpty(loginUser.phone) || !TextUtils.isEmpty(loginUser.qqUnionid)) {
                        viewModel.unBindWeChat(this) {} //解绑微信
                    } else {
                        showUnBindConfirmUI(2)
                    }
                },
                null, false
            )
        }
        // One observer serves both bind and unbind requests. handleBindResult uses
        // viewModel.bindFlow and bindType to tell them apart.
        viewModel.netResult.observe(this) {
            handleBindResult(this, it)
        }
        // Called after the observers are set up. Its server answer can overwrite the rows that
        // updateUserStatus drew from cached user info.
        requestUserBindStatus()
    }

    /**
     * Null results and failed results are ignored. On success, data must be a JSON object with an
     * integer "status". A null data value throws at the !!, and a missing "status" throws in Gson.
     * Any status other than 0 or 100 does nothing.
     */
    private fun handleBindResult(activity: AccountManagerActivity, result: NetResultEntity?) {
        result?.let {
            if (result.isSuccess) {
                val jsonObject = result.data!!.asJsonObject
                val status = jsonObject.get("status").asInt
                when (status) {
                    0 -> {
                        // Status 0 means the operation succeeded. bindFlow picks the bind or
                        // unbind toast, then fresh user info is requested only while the user is
                        // logged in.
                        activity.showToastRes(if (viewModel.bindFlow) R.string.bind_success else R.string.unbind_success)
                        if (UserBiz.getInstance().isLoggedIn()) {
                            UserBiz.getInstance().requestUserInfo(activity) {}
                        }
                    }

                    100 -> {
                        // For status 100 the "user" field is parsed only to check that it exists.
                        // If it is absent, the server-error toast is shown instead of the dialog.
                        val userInfo: UserInfo? = JsonHelper.fromJsonField(
                            UserInfo::class.java, result.dataAsString, "user"
                        )
                        if (userInfo != null) {
                            val thirdName =
                                if (viewModel.bindType == 1) R.string.unable_bind_qq_tip else R.string.unable_bind_wechat_tip
                            CustomDialog2.showSingleButtonResDialog(
                                activity,
                                R.string.unable_bind,
                                thirdName,
                                R.string.know
                            ) { dialog: DialogInterface, which: Int -> }
                        } else {
                            activity.showToastRes(R.string.net_server_error)
                        }
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Skips the update on failure or empty data. A missing "phone" field reads as null and is
     * treated as no phone. A missing or false qq_status or wx_status shows the bind row, because
     * only an explicit true counts as bound.
     */
    private fun requestUserBindStatus() {
        UserBiz.getInstance().fetchUserCenterStatus(this) {
            if (!it.isSuccess || TextUtils.isEmpty(it.dataAsString)) return@fetchUserCenterStatus
            val data = it.data
            val phone = data?.asJsonObject?.get("phone")?.asString
            val qqStatus = data?.asJsonObject?.get("qq_status")?.asBoolean
            val wxStatus = data?.asJsonObject?.get("wx_status")?.asBoolean
            // Uses the same visibility layout as updateUserStatus: without a phone, only the
            // bind-phone and unbind-phone rows show, and the password row is hidden too.
            if (TextUtils.isEmpty(phone)) {
                vBinding.phoneText.visibility = View.GONE
                vBinding.bindPhoneText.visibility = View.VISIBLE
                vBinding.modifyPhoneText.visibility = View.GONE
                vBinding.modifyPassText.visibility = View.GONE
                vBinding.unbindPhoneText.visibility = View.VISIBLE
            } else {
                vBinding.phoneText.visibility = View.VISIBLE
                vBinding.bindPhoneText.visibility = View.GONE
                vBinding.modifyPhoneText.visibility = View.VISIBLE
                vBinding.unbindPhoneText.visibility = View.GONE
                vBinding.modifyPassText.visibility = View.VISIBLE
                // The masked number is shown, while setAccountLabel below receives the raw number.
                vBinding.phoneText.text = TextUtil.maskPhone(this, phone ?: "")
                viewModel.setAccountLabel(phone ?: "")
            }
            if (qqStatus == true) {
                vBinding.unbindQqText.visibility = View.VISIBLE
                vBinding.bindQqText.visibility = View.GONE
            } else {
                vBinding.unbindQqText.visibility = View.GONE
                vBinding.bindQqText.visibility = View.VISIBLE
            }
            if (wxStatus == true) {
                vBinding.unbindWeChatText.visibility = View.VISIBLE
                vBinding.bindWeChatText.visibility = View.GONE
            } else {
                vBinding.unbindWeChatText.visibility = View.GONE
                vBinding.bindWeChatText.visibility = View.VISIBLE
            }

        }
    }

    /**
     * type is 1 for QQ and 2 for WeChat. Any other value makes onConfirm do nothing. The dialog is
     * passed viewModel.bindType, not type, through onCountdownTick.
     */
    private fun showUnBindConfirmUI(type: Int) {
        val confirmDialogFragment = UnbindConfirmDialogFragment()
        confirmDialogFragment.onCountdownTick(viewModel.bindType)
        confirmDialogFragment.listener = object : UnbindConfirmDialogFragment.OnConfirmListener {
            override fun onConfirm() {
                // Logout runs only inside the unbind completion callback, so the session stays
                // open until the unbind call has finished.
                val exitFunc = {
                    UserBiz.getInstance().loginOut(this@AccountManagerActivity) {}
                }
                if (type == 1) {
                    viewModel.unBindQQ(this@AccountManagerActivity) {
                        exitFunc.invoke()
                    } //解绑qq
                } else if (type == 2) {
                    viewModel.unBindWeChat(this@AccountManagerActivity) {
                        exitFunc.invoke()
                    } //解绑微信
                }
            }
        }
        confirmDialogFragment.show(supportFragmentManager, "")
    }


    /**
     * Runs on every user-info emission and ignores nulls. A link counts as bound when its union id
     * is non-empty, unlike requestUserBindStatus, which reads the server's status flags.
     */
    private fun updateUserStatus() {
        UserBiz.getInstance().observeUserInfo(this) {
            if (it == null) return@observeUserInfo
            loginUser = it
            if (TextUtils.isEmpty(loginUser.phone)) {
                vBinding.phoneText.visibility = View.GONE
                vBinding.bindPhoneText.visibility = View.VISIBLE
                vBinding.modifyPhoneText.visibility = View.GONE
                vBinding.modifyPassText.visibility = View.GONE
                vBinding.unbindPhoneText.visibility = View.VISIBLE
            } else {
                vBinding.phoneText.visibility = View.VISIBLE
                vBinding.bindPhoneText.visibility = View.GONE
                vBinding.modifyPhoneText.visibility = View.VISIBLE
                vBinding.unbindPhoneText.visibility = View.GONE
                vBinding.modifyPassText.visibility = View.VISIBLE
                vBinding.phoneText.text = TextUtil.maskPhone(this, loginUser.phone ?: "")
                viewModel.setAccountLabel(loginUser.phone ?: "")
            }
            val bindQQ = !TextUtils.isEmpty(loginUser.qqUnionid)
            val bindWeChat = !TextUtils.isEmpty(loginUser.wxUnionid)
            if (bindQQ) {
                vBinding.unbindQqText.visibility = View.VISIBLE
                vBinding.bindQqText.visibility = View.GONE
            } else {
                vBinding.unbindQqText.visibility = View.GONE
                vBinding.bindQqText.visibility = View.VISIBLE
            }
            if (bindWeChat) {
                vBinding.unbindWeChatText.visibility = View.VISIBLE
                vBinding.bindWeChatText.visibility = View.GONE
            } else {
                vBinding.unbindWeChatText.visibility = View.GONE
                vBinding.bindWeChatText.visibility = View.VISIBLE
            }
            // numId is shown as-is after the label, so a null value would show as the text "null".
            vBinding.uidText.text = "UID:  ${loginUser.numId}"
        }
    }

    /**
     * The four animations are, in order, enter, exit, popEnter and popExit: the fragment slides in
     * from the right and slides back out to the right when the back stack is popped.
     */
    private fun beginFragmentTransaction(): FragmentTransaction {
        return supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.in_from_right, R.anim.out_to_left,
                R.anim.in_from_left, R.anim.out_to_right
            )
    }

    private fun onPhoneFragmentClick(activity: AccountManagerActivity, view: View?) {
        activity.showFragment(activity.modifyPhoneFragment)
    }

    private fun onPasswordFragmentClick(activity: AccountManagerActivity, view: View?) {
        activity.showFragment(activity.modifyPasswordFragment)
    }

    private fun onThirdFragmentClick(activity: AccountManagerActivity, view: View?) {
        activity.showFragment(activity.bindPhoneFragment)
    }

    /**
     * Locks on the activity instance. Each call shows rootFrame, replaces whatever is in
     * flFragment and adds the change to the back stack, so the Back key returns to the previous
     * content.
     */
    @Synchronized
    private fun showFragment(fragment: BaseAccountFragment?) {
        if (fragment == null) return
        vBinding.rootFrame.visibility = View.VISIBLE
        val transaction = beginFragmentTransaction()
        transaction.replace(R.id.flFragment, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }
}

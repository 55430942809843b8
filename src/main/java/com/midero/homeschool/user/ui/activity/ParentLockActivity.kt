/*
 * Lets the signed-in user turn a numeric parent lock on or off, showing a phone-binding fragment
 * first when the current user has no phone number. The lock switch shows the state from
 * ParentLockViewModel.lockLiveData, which onResume starts observing once a phone is present. The
 * button reads that switch: if it is checked it opens a dialog that checks the existing code, and
 * otherwise it opens a dialog that asks for a new code twice. Both dialogs come from
 * OperationFragmentDialog, focus their input about 100 ms after showing, and pass accepted codes
 * to the view model.
 */
package com.midero.homeschool.user.ui.activity

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentTransaction
import app.binding.ParentLockBinding
import com.alibaba.android.arouter.facade.annotation.Route
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.BaseFragment
import com.midero.homeschool.R
import com.midero.homeschool.main.ui.view.OperationFragmentDialog
import com.midero.homeschool.postDelayed2
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.bean.ParentLock
import com.midero.homeschool.user.ui.fragment.ParentLockBindPhoneFragment
import com.midero.homeschool.user.viewmodel.ParentLockViewModel
import com.midero.homeschool.view.CodeInputView
import com.midero.toolkit.util.ViewClickHelper
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.view.BoardShadowDrawable
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Registered with ARouter under the needLogin group; navigateToParentLock below builds this same
 * path.
 */
@Route(path = "/needLogin/ParentLock", group = "needLogin")
class ParentLockActivity : BaseActivity() {
    /**
     * Inflated lazily on first access, which is the setContentView call in onCreate.
     */
    val vBinding: ParentLockBinding by lazy {
        ParentLockBinding.inflate(layoutInflater)
    }

    /**
     * Activity-scoped view model that receives new or verified codes; the lock state itself is
     * read from the companion-level lockLiveData.
     */
    val viewModel: ParentLockViewModel by viewModels()

    /**
     * Last fragment passed to showFragment; onResume reads it to tell whether the binding fragment
     * is still on screen.
     */
    private var currentFragment: BaseFragment? = null

    /**
     * Shown under the confirmation input when the two entered codes differ.
     */
    val mismatchHint = "密码不一致，请重新输入"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(vBinding.root)
        updateTitle(getString(R.string.parent_lock))
        // A null user or a null or empty phone both count as unbound, so the binding fragment
        // fills fragmentTargetView.
        val phone = UserBiz.getInstance().getCurrentUserInfo()?.phone
        if (phone.isNullOrEmpty()) {
            val bindFragment = ParentLockBindPhoneFragment()
            showFragment(bindFragment)
        }
        vBinding.btnLockView.apply {
            ViewClickHelper.throttleClick(this) {
                // The switch reflects whether a lock is set: checked opens the verify-to-clear
                // dialog and unchecked opens the set-code dialog.
                val checked = vBinding.parentLockSwitchView.isChecked
                if (checked) {
                    showClearPasswordDialog()
                } else {
                    setParentLock()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked again on every resume, so a phone bound in the fragment takes effect when the
        // user returns here.
        val phone = UserBiz.getInstance().getCurrentUserInfo()?.phone
        if (!phone.isNullOrEmpty()) {
            // The binding fragment is removed only when it was the last one shown and a phone now
            // exists.
            if (currentFragment is ParentLockBindPhoneFragment) {
                currentFragment?.let {
                    createFragmentTransaction().remove(it).commit()
                }
            }
            // Observation starts only once a phone is present, so an unbound user never sees lock
            // state.
            ParentLockViewModel.lockLiveData.observe(this) {
                onLockLoaded(it)
            }
        }
    }

    /**
     * A null lock leaves the switch off; otherwise the lock's hasSet decides the switch.
     */
    private fun onLockLoaded(lock: ParentLock?) {
        if (lock == null) {
            vBinding.parentLockSwitchView.isChecked = false
        } else {
            vBinding.parentLockSwitchView.isChecked = lock.hasSet()
        }
    }

    /**
     * Null is ignored; otherwise the fragment replaces the container content with the slide
     * animations from createFragmentTransaction.
     */
    @Synchronized
    private fun showFragment(fragment: BaseFragment?) {
        if (fragment == null) {
            return
        }
        currentFragment = fragment
        val transaction = createFragmentTransaction()
        transaction.replace(R.id.fragmentTargetView, fragment)
        transaction.commit()
    }

    /**
     * Builds the set-code dialog, where the second input must match the first before the code is
     * sent to the view model.
     */
    private fun setParentLock() {
        val dialog = OperationFragmentDialog.newInstance().withLayout(this, R.layout.dialog_set_parent_lock)
        val closeBtnView: ImageView = dialog.findContentView(R.id.closeBtnView)
        val boardParentView: ConstraintLayout = dialog.findContentView(R.id.boardParentView)
        val codeInputView: CodeInputView = dialog.findContentView(R.id.codeInputView)
        val codeInputConfirmView: CodeInputView = dialog.findContentView(R.id.codeInputConfirmView)
        val codeInputConfirmHintView: TextView = dialog.findContentView(R.id.codeInputConfirmHintView)
        // Full width and anchored to the bottom; focus is requested from the show listener because
        // the inputs are not ready before the dialog is shown.
        dialog.withWidthRatio(1f).withGravity(Gravity.BOTTOM).withShowListener { dialogInterface ->
            focusSetCodeInputOnShow(codeInputView, dialogInterface)
        }
        BoardShadowDrawable.applyTo(boardParentView, cornerRadius = dpToPx(this, 32f))
        // Pressing Done checks the codes even before the confirmation is full; true consumes only
        // the Done action.
        codeInputConfirmView.setOnEditorActionListener { textView, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_DONE) {
                verifyPasswordMatch(
                    codeInputView.codeText.toString(),
                    codeInputConfirmView.codeText.toString(),
                    success = {
                        dialog.dismiss()
                    }) {
                    codeInputConfirmView.setText("")
                    codeInputConfirmHintView.text = mismatchHint
                }
                true
            } else {
                false
            }
        }
        codeInputConfirmView.setInputListener(listener = object : CodeInputView.InputListener {
            override fun onInput(text: StringBuilder, inMax: Int) {
                // Filling the confirmation input to its maximum length triggers the same check as
                // Done. For example, 1234 then 1243 differ, so the confirmation is cleared and the
                // hint appears while the first code stays.
                if (text.length == inMax) {
                    verifyPasswordMatch(
                        codeInputView.codeText.toString(),
                        codeInputConfirmView.codeText.toString(),
                        success = {
                            dialog.dismiss()
                        }) {
                        codeInputConfirmView.setText("")
                        codeInputConfirmHintView.text = mismatchHint
                    }
                }
            }
        })
        closeBtnView.setOnClickListener {
            onSetCloseClick(dialog, it)
        }
        dialog.show(supportFragmentManager, null)
    }

    private fun focusSetCodeInputOnShow(codeInput: CodeInputView, dialog: DialogInterface) {
        // The 100 ms delay lets the dialog finish showing before the input asks for focus.
        postDelayed2({
            focusSetCodeInput(codeInput)
        }, 100L)
    }

    private fun focusSetCodeInput(codeInput: CodeInputView) {
        codeInput.requestInputFocus()
    }

    private fun onSetCloseClick(dialog: OperationFragmentDialog, view: View) {
        when (view.id) {
            R.id.closeBtnView -> {
                dialog.dismiss()
            }

            else -> {
                dialog.dismiss()
            }
        }
    }

    /**
     * On a mismatch only fail runs. On a match the confirmed code goes to fetchParentLock first,
     * and then success closes the dialog.
     */
    private fun verifyPasswordMatch(a: String, b: String, success: () -> Unit, fail: () -> Unit) {
        if (a != b) {
            fail()
            return
        }
        viewModel.fetchParentLock(this, b)
        success()
    }

    private fun createFragmentTransaction(): FragmentTransaction {
        val fm = supportFragmentManager
        // Enter and exit slide in from and out to the sides, with the reverse pair used on
        // back-stack pops.
        val transaction = fm.beginTransaction().setCustomAnimations(
            R.anim.in_from_right, R.anim.out_to_left,
            R.anim.in_from_left, R.anim.out_to_right
        )
        return transaction
    }

    /**
     * Verifies the current code locally against lockLiveData before handing it to the view model,
     * with a route to the clearing page for a forgotten code.
     */
    private fun showClearPasswordDialog() {
        val dialog = OperationFragmentDialog.newInstance()
            .withLayout(this, R.layout.dialog_pwd_clear_parent_lock)
        val closeBtnView: ImageView = dialog.findContentView(R.id.closeBtnView)
        val boardParentView: ConstraintLayout = dialog.findContentView(R.id.boardParentView)
        val codeInputView: CodeInputView = dialog.findContentView(R.id.codeInputView)
        val pwdErrorView: TextView = dialog.findContentView(R.id.pwdErrorView)
        val forgetPwdView: View = dialog.findContentView(R.id.forgetPwdView)
        forgetPwdView.setOnClickListener {
            onForgetPwdClick(dialog, it)
        }
        dialog.withWidthRatio(1f).withGravity(Gravity.BOTTOM).withShowListener { dialogInterface ->
            focusClearCodeInputOnShow(codeInputView, dialogInterface)
        }
        BoardShadowDrawable.applyTo(boardParentView)
        // Nothing happens until the input reaches its maximum length.
        codeInputView.setInputListener(listener = object : CodeInputView.InputListener {
            override fun onInput(text: StringBuilder, inMax: Int) {
                if (text.length == inMax) {
                    val lock = ParentLockViewModel.lockLiveData.value
                    // With no loaded lock every entry fails. Otherwise the text must equal
                    // lockNumber exactly: the dialog closes and the entered code goes to
                    // updateLockNumber.
                    if (lock != null && text.toString() == lock.lockNumber) {
                        dialog.dismiss()
                        viewModel.updateLockNumber(this@ParentLockActivity, text.toString())
                    } else {
                        // A wrong code clears the input for another try and reveals the error
                        // text, which then stays visible.
                        codeInputView.setText("")
                        pwdErrorView.visibility = View.VISIBLE
                    }
                }
            }
        })
        closeBtnView.setOnClickListener {
            onClearCloseClick(dialog, it)
        }
        dialog.show(supportFragmentManager, null)
    }

    /**
     * Closes the dialog before opening ParentLockClearActivity, so the dialog is not left behind
     * the new page.
     */
    private fun onForgetPwdClick(dialog: OperationFragmentDialog, view: View) {
        dialog.dismiss()
        ParentLockClearActivity.startClearPage()
    }

    private fun focusClearCodeInputOnShow(codeInput: CodeInputView, dialog: DialogInterface) {
        postDelayed2({
            focusClearCodeInput(codeInput)
        }, 100L)
    }

    private fun focusClearCodeInput(codeInput: CodeInputView) {
        codeInput.requestInputFocus()
    }

    private fun onClearCloseClick(dialog: OperationFragmentDialog, view: View) {
        when (view.id) {
            R.id.closeBtnView -> {
                dialog.dismiss()
            }

            else -> {
                dialog.dismiss()
            }
        }
    }

    companion object {
        /**
         * Navigates with an empty bundle, so the page needs no extras and loads all its state
         * itself.
         */
        fun navigateToParentLock() {
            val bundle = Bundle()
            ARouter.getInstance().build("/needLogin/ParentLock").with(bundle).navigation()
        }
    }
}

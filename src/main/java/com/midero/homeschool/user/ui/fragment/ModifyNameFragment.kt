/*
 * Lets the user edit their display name: initView fills the field from the current UserInfo held
 * by UserBiz, shows the keyboard and wires the OK button to submit. submit trims the input and
 * either warns about an empty name or passes it to modifyUserName, which shows a loading dialog,
 * asks UserBiz to change the full name and, when the callback arrives, dismisses the dialog and on
 * success toasts and goes back. createContentView must set binding before onActivityCreated runs
 * initView, and onDestroyView hides the keyboard that initView opened.
 */
package com.midero.homeschool.user.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.ModifyNameBinding
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.BaseFragment
import com.midero.homeschool.R
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.bean.UserInfo
import com.midero.homeschool.util.showToast
import com.midero.homeschool.util.showToastRes
import com.midero.toolkit.util.KeyboardUtil
import kotlin.math.min

open class ModifyNameFragment : BaseFragment() {

    interface NameModifyEvent {
    }

    lateinit var binding: ModifyNameBinding
    private var modifyEvent: NameModifyEvent? = null

    private var userInfo: UserInfo? = null

    fun setModifyEvent(nameModifyEvent: NameModifyEvent) {
        modifyEvent = nameModifyEvent
    }

    private fun submit() {
        binding.nameEditText.text.toString().run {
            val trimName = trim()
            // Whitespace-only input such as "   " trims to empty, so it gets the toast and no
            // request is sent.
            if (trimName.isEmpty()) {
                activity?.apply {
                    this.showToast(getString(R.string.name_not_null))
                }
            } else {
                modifyUserName(trimName)
            }
        }
    }

    private fun initView() {
        userInfo = UserBiz.getInstance().getCurrentUserInfo()
        binding.nameEditText.setText(userInfo?.name)

        val maxLength = resources.getInteger(R.integer.name_max_length)
        val len = userInfo?.name?.length ?: 0
        // The cursor goes to the end of the name, capped at the configured max length; e.g. a
        // 25-character name with a limit of 20 puts it at 20, and a missing name gives 0.
        binding.nameEditText.setSelection(min(len, maxLength))

        KeyboardUtil.showKeyboard(binding.nameEditText)
        binding.headBar.titleView.text = getString(R.string.modify_name)
        binding.okButton.setOnClickListener {
            submit()
        }
    }

    private fun modifyUserName(name: String) {
        (activity as BaseActivity).showLoadingDialog()
        UserBiz.getInstance().modifyFullname(activity as BaseActivity, name) {
            (activity as BaseActivity).dismissLoadingDialog()
            // On a failed result only the dialog is dismissed, and the screen stays open with the
            // typed name.
            if (it!!.isSuccess) {
                (activity as BaseActivity).showToastRes(R.string.modify_succeed)
                onBackPressed()
            }
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ModifyNameBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        KeyboardUtil.hideKeyboard(activity)
    }
}

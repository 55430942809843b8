/*
 * Builds a one-button alert from the UserInfo set before showing, and keeps the built text across
 * recreation. onCreateDialog assembles the message and remembers it, and onSaveInstanceState
 * stores it under KEY_MESSAGE. After recreation the field is empty, so the saved text is shown
 * instead.
 */
package com.midero.homeschool.bluetoothpen.ui.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.midero.homeschool.user.bean.UserInfo

/**
 * Tells that the pen is already bound to another account, and whose: name, masked phone and the
 * pen's name.
 */
class UserInfoDialogFragment : DialogFragment() {
    private var userInfo: UserInfo? = null
    private var shownMessage: String? = null

    fun setUserInfo(userInfo: UserInfo) {
        this.userInfo = userInfo
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val info = userInfo
        val phone = info?.phone ?: ""
        // Only numbers of 11 or more characters are masked, so 13812345678 becomes 138****5678;
        // shorter ones show in full.
        val maskedPhone = if (phone.length >= 11) phone.substring(0, 3) + "****" + phone.substring(7) else phone
        // The saved text is used only when no UserInfo is set.
        val message = savedInstanceState?.takeIf { info == null }?.getString(KEY_MESSAGE)
            ?: ("该导学笔“${info?.data?.macName ?: ""}”已被其他账号绑定\n" +
                "用户：${info?.name ?: ""}\n手机号：$maskedPhone")
        shownMessage = message
        return AlertDialog.Builder(requireContext())
            .setTitle("导学笔已被绑定")
            .setMessage(message)
            .setPositiveButton("知道了", null)
            .create()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_MESSAGE, shownMessage)
    }

    private companion object {
        const val KEY_MESSAGE = "user_info_message"
    }
}

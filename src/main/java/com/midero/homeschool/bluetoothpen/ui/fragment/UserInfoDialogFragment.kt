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

    fun setUserInfo(userInfo: UserInfo) {
        this.userInfo = userInfo
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val info = userInfo
        val phone = info?.phone ?: ""
        val maskedPhone = if (phone.length >= 11) phone.substring(0, 3) + "****" + phone.substring(7) else phone
        val message = "该导学笔“${info?.data?.macName ?: ""}”已被其他账号绑定\n" +
                "用户：${info?.name ?: ""}\n手机号：$maskedPhone"
        return AlertDialog.Builder(requireContext())
            .setTitle("导学笔已被绑定")
            .setMessage(message)
            .setPositiveButton("知道了", null)
            .create()
    }
}

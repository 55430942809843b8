/*
 * Lists help topics, each with an id, an optional tag, an optional question and a user role.
 * getHelpUrl turns one into a help-center URL whose query carries t, q and u parameters.
 */
package com.midero.homeschool.helpcenter

import android.text.TextUtils
import com.midero.homeschool.system.AppConfig

enum class HelpEnum(val id: Int, val tag: String?, val question: String?, val userRole: Int) {
    CLASS_DATA_REPORT_PARENT(9, "数据报告", null, 25),
    HELP_CENTER_HOME(20, null, null, -1),
    BOOKSHELF(21, "资源管理", null, 25),
    PERSONAL_ACCOUNT_PARENT(22, "个人帐号", null, 25),
    MY_ACCOUNT(25, "购买支付", null, -1),
    GOODS_DETAIL_PARENT(27, "购买使用指南", null, 25),
    COUPON(28, "优惠券指南", null, -1),
    PRINT(29, "如何在电脑上打印", null, -1),;

    /**
     * Tag and question are appended as they are, without URL encoding, each followed by "&".
     * BOOKSHELF gives base?t=<tag>&u=25, while COUPON ends in "&" because it has no role.
     */
    fun getHelpUrl() : String {
        val sb = StringBuilder()
        sb.append(AppConfig.getHelpCenterUrl())
        sb.append("?")

        if (!TextUtils.isEmpty(tag)) {
            sb.append("t=").append(tag).append("&")
        }
        if (!TextUtils.isEmpty(question)) {
            sb.append("q=").append(question).append("&")
        }

        if (isDistinguishUserRole()) {
            sb.append("u=").append(userRole)
        }
        return sb.toString()
    }

    /**
     * Only positive roles count; -1 marks a topic with no role, so no u parameter is added.
     */
    fun isDistinguishUserRole() : Boolean {
        return userRole > 0
    }
}

/*
 * String helpers for phone validation and masking, dotted version comparison and joining lines
 * with newlines. Whether a phone number is valid is decided by the hotfix config from ConfigBiz.
 */
package com.midero.homeschool.util

import android.content.Context
import android.text.TextUtils
import com.midero.homeschool.main.biz.ConfigBiz
import java.nio.charset.Charset

object TextUtil {
    init {
        Charset.forName("UTF-8")
    }

    /** 校验手机号是否合法 */
    fun isValidPhone(ctx: Context, phone: String): Boolean {
        if (TextUtils.isEmpty(phone)) {
            return false
        }
        val config = ConfigBiz.getHotfixConfig()
        return config.checkedPhoneNumber(phone)
    }

    fun maskPhone(ctx: Context, targetStr: String): String {
        if (!isValidPhone(ctx, targetStr)) {
            return ""
        }
        // Keeps the first three characters and everything from index 7, so 12345678901 becomes
        // 123****8901; invalid numbers give an empty string.
        return targetStr.substring(0, 3) + "****" + targetStr.substring(7)
    }

    /**
     * 检查版本号是否有最新版本.格式为1.6.0、2.0.0等
     */
    fun isNewerVersion(newVersion: String?, oldVersion: String?): Boolean {
        if (oldVersion == null || newVersion == null) {
            return false
        }
        // Dots are removed and the remaining digits compared as one integer: 1.6.0 becomes 160 and
        // 2.0.0 becomes 200, so 200 > 160 gives true.
        var old = oldVersion.trim { it <= ' ' }.replace(".", "")
        var newVer = newVersion.trim { it <= ' ' }.replace(".", "")
        if (old.isEmpty() || newVer.isEmpty()) {
            return false
        }
        // A non-numeric version throws NumberFormatException, which is caught and gives false.
        try {
            val oldVersionNumber = old.toInt()
            val newVersionNumber = newVer.toInt()
            return newVersionNumber > oldVersionNumber
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * 由多行字符串组成转化为多行文本
     */
    fun joinLines(texts: List<String>?): String {
        val resultBuffer = StringBuilder()
        texts?.forEachIndexed { i, line ->
            resultBuffer.append(line)
            // A newline goes only between items, so [a, b] gives "a\nb"; a null or empty list
            // gives an empty string.
            if (i < texts.size - 1) {
                resultBuffer.append("\n")
            }
        }
        return resultBuffer.toString()
    }
}

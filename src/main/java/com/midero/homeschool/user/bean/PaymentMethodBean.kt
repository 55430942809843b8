/*
 * Holds one payment option's id, icon, name and checked flag. Equality and hashing use the id
 * alone, so beans with the same id but a different name or check state count as the same in sets
 * and list lookups.
 */
package com.midero.homeschool.user.bean

import androidx.annotation.IntDef

class PaymentMethodBean(@PaymentMethodId var id: Int, var iconResId: Int, var name: String, var isChecked: Boolean) {

    companion object {
        const val WECHATPAY = 1
        const val ALIPAY = 2
        const val QQWALLET = 3
    }

    @IntDef(WECHATPAY, ALIPAY, QQWALLET)
    annotation class PaymentMethodId

    override fun equals(other: Any?): Boolean {
        return if (other is PaymentMethodBean) {
            this.id == other.id
        } else {
            super.equals(other)
        }
    }

    override fun hashCode(): Int {
        return id
    }
}

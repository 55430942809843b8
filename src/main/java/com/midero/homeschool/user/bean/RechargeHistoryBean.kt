/*
 * Models a coin transaction history: a coin balance plus a list of orders, parsed from JSON by
 * Gson. Order is Parcelable so it can be passed between Android components, which requires
 * writeToParcel and the Parcel constructor to handle the same fields in the same order. Amounts
 * are integers that UserCoinAccount.formatDisplayCoins divides by 100 and shows with two decimals.
 */
package com.midero.homeschool.user.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.annotation.StringDef
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

@Keep
class RechargeHistoryBean {

    @SerializedName("coins")
    var coins: Int = 0

    @SerializedName("orders")
    var orders: ArrayList<Order>? = null

    /**
     * 格式化后的金币
     */
    val displayCoins: String
        get() = UserCoinAccount.formatDisplayCoins(coins)

    /**
     * One recharge, gift or book purchase; type holds one of the TYPE_ constants in the companion
     * below.
     */
    @Keep
    class Order() : Parcelable {

        @SerializedName("uuid")
        var uuid: String? = null

        @SerializedName("content")
        var content: String? = null

        /**
         * 1 充值
         * 2 赠送
         *
         * 3 购买课本
         */
        @SerializedName("type")
        var type: Int = 0

        /**
         * 实际支付金币
         */
        @SerializedName("actual_amount")
        var actualAmount: Int = 0

        /**
         * 充值金币
         */
        @SerializedName("total_amount")
        var totalAmount: Int = 0

        @SerializedName("created_at")
        var createdAt: Long = 0

        @SerializedName("payment_sp_text")
        var paymentSpText: String? = null

        // The Kotlin name differs from the JSON key "app", so code that reads the raw JSON must
        // use "app".
        @SerializedName("app")
        var fromPlatform: String? = null

        /**
         * 实际的支付费用，元
         */
        val payMoney: String
            get() = UserCoinAccount.formatDisplayCoins(actualAmount)

        override fun describeContents(): Int {
            return 0
        }

        // The write order (uuid, content, type, actualAmount, totalAmount, createdAt,
        // paymentSpText, fromPlatform) is the contract with the Parcel constructor; a new field
        // must go at the same position in both.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(uuid)
            dest.writeString(content)
            dest.writeInt(type)
            dest.writeInt(actualAmount)
            dest.writeInt(totalAmount)
            dest.writeLong(createdAt)
            dest.writeString(paymentSpText)
            dest.writeString(fromPlatform)
        }

        // Reads the fields back in exactly the order writeToParcel wrote them; one mismatch would
        // shift every later value.
        protected constructor(parcel: Parcel) : this() {
            uuid = parcel.readString()
            content = parcel.readString()
            type = parcel.readInt()
            actualAmount = parcel.readInt()
            totalAmount = parcel.readInt()
            createdAt = parcel.readLong()
            paymentSpText = parcel.readString()
            fromPlatform = parcel.readString()
        }

        companion object {

            /**
             * 充值
             */
            const val TYPE_RECHARGE = 1

            /**
             * 赠送
             */
            const val TYPE_HANDSEL = 2

            /**
             * 购买课本
             */
            const val TYPE_BOOKS_SUBSCRIBE = 3

            @JvmField
            val CREATOR = object :Parcelable.Creator<Order> {
                override fun createFromParcel(source: Parcel): Order {
                    return Order(source)
                }

                override fun newArray(size: Int): Array<Order?> {
                    return arrayOfNulls(size)
                }

            }

        }

    }

    companion object {

        const val RECHARGE_TYPE_ALIPAY = "1"

        const val RECHARGE_TYPE_WEIXIN = "2"

        /**
         * Lets lint check that a String marked with RECHARGE_TYPE is one of these two constants.
         */
        @StringDef(RECHARGE_TYPE_ALIPAY, RECHARGE_TYPE_WEIXIN)
        annotation class RECHARGE_TYPE
    }
}

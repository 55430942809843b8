/*
 * Holds the consumption history list that Gson reads from the server, with each trade a Parcelable
 * so it can travel in Intents and Bundles. Gson fills TradesBean through its SerializedName
 * fields; Android parcels it through writeToParcel, the Parcel constructor and CREATOR.
 */
package com.midero.homeschool.user.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

@Keep
class ConsumeHistoryBean {

    /**
     * Null when the reply has no trades key.
     */
    @SerializedName("trades")
    var trades: ArrayList<TradesBean>? = null

    /**
     * Parcelled by hand: writeToParcel and the Parcel constructor list the same fields in the same
     * order.
     */
    @Keep
    class TradesBean() : Parcelable {

        @SerializedName("trade_id")
        var tradeId: String? = null

        @SerializedName("content")
        var content: String? = null

        /**
         * 支付金币
         */
        @SerializedName("pay_coins")
        var coins: Int = 0

        /**
         * 0 余额
         */
        @SerializedName("pay_method")
        var payMethod: Int = 0

        @SerializedName("valid_time")
        var validTimeShowStr: String? = null

        @SerializedName("created_at")
        var createdAt: Long = 0

        @SerializedName("app")
        var fromPlatform: String? = null

        /**
         * 格式化后的支付金币
         */
        val payCoins: String
            get() = UserCoinAccount.formatDisplayCoins(coins)

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Order matters: a Parcel holds no field names, so these writes must stay in step with the
         * reads in the Parcel constructor, and a new field must be added to both.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(tradeId)
            dest.writeString(content)
            dest.writeInt(coins)
            dest.writeInt(payMethod)
            dest.writeString(validTimeShowStr)
            dest.writeLong(createdAt)
            dest.writeString(fromPlatform)
        }

        /**
         * Reads back in the writing order; a mismatch shifts every later value, so reading coins
         * before content would take the string's bytes as an int.
         */
        protected constructor(parcel: Parcel) : this() {
            tradeId = parcel.readString()
            content = parcel.readString()
            coins = parcel.readInt()
            payMethod = parcel.readInt()
            validTimeShowStr = parcel.readString()
            createdAt = parcel.readLong()
            fromPlatform = parcel.readString()
        }

        companion object {
            /**
             * JvmField makes CREATOR a static Java field, which is where Android's Parcelable
             * lookup expects it.
             */
            @JvmField
            val CREATOR = object : Parcelable.Creator<TradesBean> {
                override fun createFromParcel(source: Parcel): TradesBean {
                    return TradesBean(source)
                }

                override fun newArray(size: Int): Array<TradesBean?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}

/*
 * Holds a user's coin balance, card count and a date value, parsed from JSON and passed between
 * Android components as a Parcelable. Coin amounts are integers that the companion's formatters
 * divide by 100 for display with two decimals.
 */
package com.midero.homeschool.user.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.text.DecimalFormat

@Keep
class UserCoinAccount() : Parcelable {

    /**
     * 用户当前的金币数
     */
    @SerializedName("coins")
    var coins = 0

    /**
     * 卡包数量
     */
    @SerializedName("card_count")
    var cardCount = 0

    /**
     * 最近日期
     */
    @SerializedName("latest_date")
    var latestDate = 0L

    /**
     * 格式化后显示的金币数
     */
    val displayCoins: String
        get() = formatDisplayCoins(coins)

    /**
     * Sets cardCount and latestDate to -1, a value distinct from the 0 defaults used by Gson
     * parsing.
     */
    constructor(coins: Int) : this() {
        this.coins = coins
        this.cardCount = -1
        latestDate = -1
    }

    /**
     * Reads coins, cardCount and latestDate in the same order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this() {
        coins = parcel.readInt()
        cardCount = parcel.readInt()
        latestDate = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(coins)
        parcel.writeInt(cardCount)
        parcel.writeLong(latestDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        /**
         * Example: 1234 becomes "¥ 12.34". The "0.00" pattern always shows two decimals, so 5
         * becomes "¥ 0.05".
         */
        fun formatDisplayCNY(coins: Int): String {
            return "¥ " + DecimalFormat("0.00").format(coins.toDouble() / 100f)
        }

        /**
         * Same conversion as formatDisplayCNY but without the currency prefix; 1234 becomes
         * "12.34".
         */
        fun formatDisplayCoins(coins: Int): String {
            val coin = coins.toDouble() / 100f
            return DecimalFormat("0.00").format(coin)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<UserCoinAccount> {
            override fun createFromParcel(parcel: Parcel): UserCoinAccount {
                return UserCoinAccount(parcel)
            }

            override fun newArray(size: Int): Array<UserCoinAccount?> {
                return arrayOfNulls(size)
            }

        }
    }

}

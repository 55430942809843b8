/*
 * Holds a coupon list response split into usable (effective) and expired CouponInfo entries. Gson
 * fills it from JSON through the SerializedName keys, and it moves between Android components as a
 * Parcelable. Coupon writes both lists as typed lists, and its Parcel constructor reads them back
 * in the same order through CouponInfo.CREATOR. Each CouponInfo writes and reads its own fields in
 * one fixed sequence. CouponInfo equality and hash code depend on the numeric id alone.
 */
package com.midero.homeschool.coupon.bean

import android.os.Parcel
import android.os.Parcelable
import annotation.FieldMarker
import com.google.gson.annotations.SerializedName

class Coupon() : Parcelable {
    @SerializedName("effective")
    var effective: ArrayList<CouponInfo>? = null

    @SerializedName("expired")
    var expired: ArrayList<CouponInfo>? = null

    /**
     * Returns 0 when the list is null, so callers can count entries without a null check;
     * expireSize does the same for expired.
     */
    fun effectiveSize(): Int {
        return if (effective == null) 0 else effective!!.size
    }

    fun expireSize(): Int {
        return if (expired == null) 0 else expired!!.size
    }

    class CouponInfo() : Parcelable {

        /**
         * 卡片类型
         */
        companion object {
            const val COUPON_TYPE_1 = 1//智能课程优惠券
            const val COUPON_TYPE_2 = 2//网校卡
            const val COUPON_TYPE_3 = 3//优惠码
            const val COUPON_TYPE_4 = 4//网校服务优惠券

            /**
             * JvmField turns CREATOR into a real static field, which is where Android's Parcelable
             * mechanism looks for it by name.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<CouponInfo> = object : Parcelable.Creator<CouponInfo> {
                override fun createFromParcel(source: Parcel): CouponInfo {
                    return CouponInfo(source)
                }

                override fun newArray(size: Int): Array<CouponInfo?> {
                    return arrayOfNulls(size)
                }
            }
        }


        /**
         * Two CouponInfo are equal whenever their ids match, even if titles or isSelected differ,
         * so ids 7 and 7 compare equal. For any other type, equality falls back to identity.
         */
        override fun equals(obj: Any?): Boolean {
            if (obj is CouponInfo) {
                return obj.id == id
            }else{
                return super.equals(obj)
            }
        }

        /**
         * Hashes on id alone to stay consistent with equals, so sets and maps treat entries with
         * the same id as one.
         */
        override fun hashCode(): Int {
            return id
        }

        @SerializedName("id")
        var id: Int = 0

        @SerializedName("card_title")
        var cardTitle: String? = null

        @SerializedName("card_type")
        var cardType: Int = 0

        /**
         * 支持的业务使用范围，id列表，逗号分隔
         */
        @SerializedName("card_use_scope")
        var cardUseScope: String? = null

        @SerializedName("expire_date")
        var expireDate: String? = null

        @SerializedName("card_least_cost")
        var cardLeastCost: String? = null

        @SerializedName("theme")
        var theme: String? = null

        @SerializedName("deprecated")//weixin:控制在微信上是否显示的，0 显示，1 不显示
        var deprecated: String? = null

        @SerializedName("card_value")
        var cardValue: String? = null

        @SerializedName("unit")
        var unit: String? = null

        @FieldMarker
        var isSelected = false

        /**
         * The write order here must match the Parcel constructor exactly. Adding, removing or
         * moving a field on one side only shifts every later read.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(id)
            dest.writeString(cardTitle)
            dest.writeInt(cardType)
            dest.writeString(cardUseScope)
            dest.writeString(expireDate)
            dest.writeString(cardLeastCost)
            dest.writeString(theme)
            dest.writeString(deprecated)
            dest.writeString(cardValue)
            dest.writeString(unit)
            // The boolean is stored as byte 1 or 0, and the constructor reads any non-zero byte
            // back as true.
            dest.writeByte(if (isSelected) 1.toByte() else 0.toByte())
        }

        override fun describeContents(): Int {
            return 0
        }

        protected constructor(`in`: Parcel) : this() {
            this.id = `in`.readInt()
            this.cardTitle = `in`.readString()
            this.cardType = `in`.readInt()
            this.cardUseScope = `in`.readString()
            this.expireDate = `in`.readString()
            this.cardLeastCost = `in`.readString()
            this.theme = `in`.readString()
            this.deprecated = `in`.readString()
            this.cardValue = `in`.readString()
            this.unit = `in`.readString()
            this.isSelected = `in`.readByte().toInt() != 0
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeTypedList records a null list with a marker that createTypedArrayList turns back
        // into null, so a null list and an empty list stay distinct after a round trip.
        dest.writeTypedList(effective)
        dest.writeTypedList(expired)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Coupon> = object : Parcelable.Creator<Coupon> {
            override fun createFromParcel(source: Parcel): Coupon {
                return Coupon(source)
            }

            override fun newArray(size: Int): Array<Coupon?> {
                return arrayOfNulls(size)
            }
        }
    }

    protected constructor(`in`: Parcel) : this() {
        // Reads effective before expired, mirroring the order in writeToParcel.
        this.effective = `in`.createTypedArrayList(CouponInfo.CREATOR)
        this.expired = `in`.createTypedArrayList(CouponInfo.CREATOR)
    }
}

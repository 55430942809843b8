/*
 * Product record that Gson fills from JSON and Android passes through a Parcel. Fields map to JSON
 * keys through @SerializedName, and one key differs from its field name. The parcel constructor
 * reads exactly what writeToParcel writes, in the same order and with the same primitive types:
 * five strings, six ints, one long and two bytes. Adding a field means adding it at the same
 * position in both methods, or every later field reads the wrong bytes.
 */
package com.midero.homeschool.mediaplayer.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

class ProductInfo() : Parcelable {

    @SerializedName("product_id")
    var productId: String? = null
    @SerializedName("cover_url")
    var coverUrl: String? = null
    @SerializedName("title")
    var title: String? = null
    @SerializedName("total")
    var total: Int = 0
    @SerializedName("duration")
    var duration: Long = 0
    @SerializedName("is_online")
    var isOnline: Boolean = false
    @SerializedName("is_purchased")
    var isPurchased: Boolean = false
    @SerializedName("version")
    var version: Int = 0
    @SerializedName("bizSalesPackType")
    var bizSalesPackType: Int = 0
    /**
     * The JSON key "salePackType" is stored in the field saleType.
     */
    @SerializedName("salePackType")
    var saleType: Int = 0
    @SerializedName("salePackContentType")
    var salePackContentType: Int = 0
    @SerializedName("salePackId")
    var salePackId: String? = null
    @SerializedName("salePackName")
    var salePackName: String? = null
    @SerializedName("categoryType")
    var categoryType: Int = 0

    companion object CREATOR : Parcelable.Creator<ProductInfo> {
        override fun createFromParcel(parcel: Parcel): ProductInfo {
            return ProductInfo(parcel)
        }

        override fun newArray(size: Int): Array<ProductInfo?> {
            return arrayOfNulls(size)
        }

        /**
         * Parses a JSON array string into ProductInfo objects; the TypeToken keeps the element
         * type at runtime.
         */
        fun arrayProductInfoFromData(str: String): List<ProductInfo> {

            val listType = object : TypeToken<ArrayList<ProductInfo>>() {

            }.type

            return Gson().fromJson(str, listType)
        }
    }


    /**
     * Each read must match the type of the write at the same position, since a Parcel keeps no
     * field names.
     */
    protected constructor(parcel: Parcel) : this() {
        productId = parcel.readString()
        coverUrl = parcel.readString()
        title = parcel.readString()
        total = parcel.readInt()
        duration = parcel.readLong()
        // Booleans travel as bytes; any non-zero byte reads as true, and writeToParcel only writes
        // 1 or 0.
        isOnline = parcel.readByte() != 0.toByte()
        isPurchased = parcel.readByte() != 0.toByte()
        version = parcel.readInt()
        bizSalesPackType = parcel.readInt()
        saleType = parcel.readInt()
        salePackContentType = parcel.readInt()
        salePackId = parcel.readString()
        salePackName = parcel.readString()
        categoryType = parcel.readInt()
    }

    /**
     * The order here fixes the parcel layout that the protected constructor reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(productId)
        parcel.writeString(coverUrl)
        parcel.writeString(title)
        parcel.writeInt(total)
        parcel.writeLong(duration)
        parcel.writeByte(if (isOnline) 1 else 0)
        parcel.writeByte(if (isPurchased) 1 else 0)
        parcel.writeInt(version)
        parcel.writeInt(bizSalesPackType)
        parcel.writeInt(saleType)
        parcel.writeInt(salePackContentType)
        parcel.writeString(salePackId)
        parcel.writeString(salePackName)
        parcel.writeInt(categoryType)
    }

    override fun describeContents(): Int {
        return 0
    }
}

/*
 * Holds one audio package record that Gson fills from JSON through the @SerializedName keys and
 * that Android components can pass around as a Parcelable. The Parcel constructor and
 * writeToParcel must handle the fields in the same order, and that order differs from the
 * declaration order. CREATOR is what the platform calls to rebuild instances.
 */
package com.midero.homeschool.bluetoothpen.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

class AudioPackageBean() : Parcelable {

    @SerializedName("timestamp")
    var timestamp: Long = 0
    @SerializedName("_id")
    var id: String? = null
    @SerializedName("textbookId")
    var textbookId: String? = null
    @SerializedName("name")
    var name: String? = null
    @SerializedName("cover")
    var cover: String? = null
    @SerializedName("md5")
    var md5: String? = null
    @SerializedName("downloadUrl")
    var downloadUrl: String? = null
    @SerializedName("payloadCodes")
    var payloadCodes: List<Long>? = null
    @SerializedName("size")
    var size: Long = 0

    /**
     * Parses a JSON array into a list of packages; the anonymous TypeToken subclass keeps the
     * ArrayList element type that erasure would otherwise drop. The fields of this instance play
     * no part in the result.
     */
    fun arraydcZCFromData(str: String): List<AudioPackageBean> {

        return Gson().fromJson(str, object : TypeToken<ArrayList<AudioPackageBean>>() {

        }.getType())
    }

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        textbookId = parcel.readString()
        name = parcel.readString()
        cover = parcel.readString()
        timestamp = parcel.readLong()
        size = parcel.readLong()
        md5 = parcel.readString()
        downloadUrl = parcel.readString()
        // A null list was written as a null array, so it comes back as null; an empty list comes
        // back as an empty list.
        payloadCodes = parcel.createLongArray()?.toList()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeString(id)
        parcel.writeString(textbookId)
        parcel.writeString(name)
        parcel.writeString(cover)
        parcel.writeLong(timestamp)
        parcel.writeLong(size)
        parcel.writeString(md5)
        parcel.writeString(downloadUrl)
        parcel.writeLongArray(payloadCodes?.toLongArray())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AudioPackageBean> {
        override fun createFromParcel(parcel: Parcel): AudioPackageBean {
            return AudioPackageBean(parcel)
        }

        override fun newArray(size: Int): Array<AudioPackageBean?> {
            return arrayOfNulls(size)
        }
    }
}

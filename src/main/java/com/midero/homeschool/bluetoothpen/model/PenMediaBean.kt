/*
 * Describes a pen media item that Gson maps from JSON and that components pass around as a
 * Parcelable: a cover, a name and a nested MediaBean holding id, url, type and duration. Each
 * class reads its Parcel fields in the order its writeToParcel writes them. The outer class hands
 * the nested bean to the Parcel's own Parcelable support.
 */
package com.midero.homeschool.bluetoothpen.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PenMediaBean() : Parcelable {

    @SerializedName("cover")
    var cover: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("media")
    var media: MediaBean? = null

    constructor(parcel: Parcel) : this() {
        cover = parcel.readString()
        name = parcel.readString()
        // The MediaBean class loader lets the Parcel find the class named in the data that
        // writeParcelable wrote; a null media written there reads back as null.
        media = parcel.readParcelable(MediaBean::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cover)
        parcel.writeString(name)
        parcel.writeParcelable(media, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PenMediaBean> {
        override fun createFromParcel(parcel: Parcel): PenMediaBean {
            return PenMediaBean(parcel)
        }

        override fun newArray(size: Int): Array<PenMediaBean?> {
            return arrayOfNulls(size)
        }
    }

    class MediaBean() : Parcelable {

        @SerializedName("_id")
        var id: String? = null

        @SerializedName("url")
        var url: String? = null

        @SerializedName("type")
        var type: String? = null

        /**
         * Stays 0 when the JSON omits the key, because Gson builds the object through the
         * no-argument constructor.
         */
        @SerializedName("duration")
        var duration: Long = 0

        constructor(parcel: Parcel) : this() {
            id = parcel.readString()
            url = parcel.readString()
            type = parcel.readString()
            duration = parcel.readLong()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(url)
            parcel.writeString(type)
            parcel.writeLong(duration)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<MediaBean> {
            override fun createFromParcel(parcel: Parcel): MediaBean {
                return MediaBean(parcel)
            }

            override fun newArray(size: Int): Array<MediaBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}

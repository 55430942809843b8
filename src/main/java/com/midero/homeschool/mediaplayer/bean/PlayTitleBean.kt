/*
 * Parcelable holder for two title strings, read by Gson from the keys "title1" and "title2". The
 * parcel constructor and writeToParcel must keep the same field order.
 */
package com.midero.homeschool.mediaplayer.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PlayTitleBean() : Parcelable {

    @SerializedName("title1")
    var title1: String? = null
    @SerializedName("title2")
    var title2: String? = null

    /**
     * Reads title1 and then title2, the order writeToParcel writes them; swapping either side
     * would swap the titles.
     */
    protected constructor(parcel: Parcel) : this() {
        title1 = parcel.readString()
        title2 = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title1)
        parcel.writeString(title2)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PlayTitleBean> {
        override fun createFromParcel(parcel: Parcel): PlayTitleBean {
            return PlayTitleBean(parcel)
        }

        override fun newArray(size: Int): Array<PlayTitleBean?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Container for two ad lists, start_windows and pop_windows, filled by Gson and sent as a
 * Parcelable.
 */
package com.midero.homeschool.ad.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class AllADBean private constructor():Parcelable{

    /**
     * Lists are read in the order writeToParcel writes them, and a list written as null comes back
     * as null.
     */
    constructor(parcel: Parcel) : this() {
        startWindows = parcel.createTypedArrayList(ADBean)
        popWindows = parcel.createTypedArrayList(ADBean)
    }

    @SerializedName("start_windows")
    var startWindows:List<ADBean>? = null

    @SerializedName("pop_windows")
    var popWindows:List<ADBean>? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(startWindows)
        parcel.writeTypedList(popWindows)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Builds instances through the parcel constructor, since the no-argument one is private.
     */
    companion object CREATOR : Parcelable.Creator<AllADBean> {
        override fun createFromParcel(parcel: Parcel): AllADBean {
            return AllADBean(parcel)
        }

        override fun newArray(size: Int): Array<AllADBean?> {
            return arrayOfNulls(size)
        }
    }

}

/*
 * Carries the outcome of one recite attempt: its score, result location, time used, and history
 * and record ids. It is Gson-annotated for JSON and implements Parcelable by hand. toString
 * renders the object as JSON, and parcelling writes and reads the five fields in one fixed order.
 */
package com.midero.homeschool.recite.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.toJsonString

open class ReciteResultBean() : Parcelable {
    /**
     * result : 90
     * resultUrl : localId
     * usedTime : 50
     * historyId:234kjs0298821jdjs
     */
    @SerializedName("result")
    var result: String? = null
    @SerializedName("resultUrl")
    var resultUrl: String? = null
    @SerializedName("usedTime")
    var usedTime: Long = 0L
    @SerializedName("historyId")
    var historyId:String? = null
    @SerializedName("recordId")
    var recordId:String? = null

    /**
     * The read order must match writeToParcel exactly; usedTime is the only field read as a long.
     */
    constructor(parcel: Parcel) : this() {
        result = parcel.readString()
        resultUrl = parcel.readString()
        usedTime = parcel.readLong()
        historyId = parcel.readString()
        recordId = parcel.readString()
    }


    override fun toString(): String {
        // String concatenation and logging therefore show the JSON produced by toJsonString
        // instead of the default class name and hash.
        return this.toJsonString()
    }

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeString(result)
        parcel?.writeString(resultUrl)
        parcel?.writeLong(usedTime)
        parcel?.writeString(historyId)
        parcel?.writeString(recordId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReciteResultBean> {
        /**
         * This always builds a plain ReciteResultBean, so a subclass sent through a Parcel comes
         * back as this base type without its extra fields unless it supplies its own CREATOR.
         */
        override fun createFromParcel(parcel: Parcel): ReciteResultBean {
            return ReciteResultBean(parcel)
        }

        override fun newArray(size: Int): Array<ReciteResultBean?> {
            return arrayOfNulls(size)
        }

    }
}

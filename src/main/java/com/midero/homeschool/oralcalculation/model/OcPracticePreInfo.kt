/*
 * Passes learningListId and contentId between Android components as a Parcelable.
 */
package com.midero.homeschool.oralcalculation.model

import android.os.Parcel
import android.os.Parcelable
import com.midero.toolkit.util.readStringOrEmpty

class OcPracticePreInfo(): Parcelable{
    var learningListId: String = ""
    var contentId: String = ""

    /**
     * Reads the two strings in the same order writeToParcel writes them; swapping either side
     * would exchange the two ids.
     */
    constructor(parcel: Parcel) : this() {
        learningListId = parcel.readStringOrEmpty()
        contentId = parcel.readStringOrEmpty()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(learningListId)
        parcel.writeString(contentId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit a static CREATOR field, which Android looks
     * up to rebuild the object.
     */
    companion object CREATOR : Parcelable.Creator<OcPracticePreInfo> {
        override fun createFromParcel(parcel: Parcel): OcPracticePreInfo {
            return OcPracticePreInfo(parcel)
        }

        override fun newArray(size: Int): Array<OcPracticePreInfo?> {
            return arrayOfNulls(size)
        }
    }
}

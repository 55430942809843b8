/*
 * A practice result of equations, usedTime and name that Gson can fill and that also travels as a
 * Parcelable. At each of the three levels, fields are written to the Parcel and read back in one
 * fixed order. The nested lists delegate to the Equation and DataBean creators.
 */
package com.midero.homeschool.oralcalculation.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class OcPracticeResultInfo() : Parcelable {


    @SerializedName("equations")
    var equations: List<Equation>? = ArrayList()

    @SerializedName("usedTime")
    var usedTime: Int = 0

    /**
     * 口算名称
     * */
    @SerializedName("name")
    var name: String? = null

    /**
     * The read order equations, usedTime, name matches writeToParcel. A list written as null comes
     * back as null, because createTypedArrayList returns null in that case.
     */
    constructor(parcel: Parcel) : this() {
        equations = parcel.createTypedArrayList(Equation.CREATOR)
        usedTime = parcel.readInt()
        name = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(equations)
        parcel.writeInt(usedTime)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that the generated static field is the one Android finds when unparcelling
     * this class.
     */
    companion object CREATOR : Parcelable.Creator<OcPracticeResultInfo> {
        override fun createFromParcel(parcel: Parcel): OcPracticeResultInfo {
            return OcPracticeResultInfo(parcel)
        }

        override fun newArray(size: Int): Array<OcPracticeResultInfo?> {
            return arrayOfNulls(size)
        }
    }


    class Equation() : Parcelable {

        @SerializedName("isRight")
        var isRight: Boolean = false

        @SerializedName("items")
        var items: List<DataBean>? = ArrayList()

        /**
         * Items are read before isRight to match writeToParcel, even though the fields are
         * declared in the other order.
         */
        constructor(parcel: Parcel) : this() {
            items = parcel.createTypedArrayList(DataBean.CREATOR)
            isRight = parcel.readByte() != 0.toByte()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(items)
            // Booleans travel as one byte, 1 for true and 0 for false, and the reader treats any
            // non-zero byte as true.
            parcel.writeByte(if (isRight) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            /**
             * JvmField exposes CREATOR as a plain static field, the form Parcel looks for; the
             * outer class passes it directly as Equation.CREATOR.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<Equation> = object : Parcelable.Creator<Equation> {
                override fun createFromParcel(parcel: Parcel): Equation {
                    return Equation(parcel)
                }

                override fun newArray(size: Int): Array<Equation?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }


    class DataBean() : Parcelable {
        @SerializedName("type")
        var type: String? = null

        @SerializedName("value")
        var value: String? = null

        @SerializedName("isBlank")
        var isBlank: Boolean = false

        @SerializedName("userAnswer")
        var userAnswer: String? = null


        /**
         * The order type, value, isBlank, userAnswer must stay identical to writeToParcel because
         * Parcel values carry no names; a field added to one side only would shift every later
         * read.
         */
        constructor(parcel: Parcel) : this() {
            type = parcel.readString()
            value = parcel.readString()
            isBlank = parcel.readByte() != 0.toByte()
            userAnswer = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(type)
            parcel.writeString(value)
            parcel.writeByte(if (isBlank) 1 else 0)
            parcel.writeString(userAnswer)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<DataBean> = object : Parcelable.Creator<DataBean> {
                override fun createFromParcel(parcel: Parcel): DataBean {
                    return DataBean(parcel)
                }

                override fun newArray(size: Int): Array<DataBean?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }


}

/*
 * Describes one catalog entry, made Parcelable by hand so it can travel in Intents and Bundles.
 * The Parcel constructor reads the fields in exactly the order writeToParcel writes them, and
 * booleans travel as single bytes.
 */
package com.midero.homeschool.recite.model

import android.os.Parcel
import android.os.Parcelable

class ReciteCatalogBean() : Parcelable {
    var id: Int = 0
    var title: String? = null
    var author: String? = null
    var preview: String? = null
    var star: Float = 0.toFloat()
    /** 是否是诗   */
    var isPoetry: Boolean = false
    var completed: Boolean = false

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        title = parcel.readString()
        author = parcel.readString()
        preview = parcel.readString()
        star = parcel.readFloat()
        // Any non-zero byte reads as true; writeToParcel only writes 1 or 0.
        isPoetry = parcel.readByte() != 0.toByte()
        completed = parcel.readByte() != 0.toByte()
    }

    /**
     * A new field must be written and read at the same position here and in the Parcel
     * constructor, or every later field is read from the wrong bytes.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeInt(id)
        parcel?.writeString(title)
        parcel?.writeString(author)
        parcel?.writeString(preview)
        parcel?.writeFloat(star)
        parcel?.writeByte(if (isPoetry) 1 else 0)
        parcel?.writeByte(if (completed) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * when it rebuilds the object from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ReciteCatalogBean> {
        override fun createFromParcel(parcel: Parcel): ReciteCatalogBean {
            return ReciteCatalogBean(parcel)
        }

        override fun newArray(size: Int): Array<ReciteCatalogBean?> {
            return arrayOfNulls(size)
        }
    }


}

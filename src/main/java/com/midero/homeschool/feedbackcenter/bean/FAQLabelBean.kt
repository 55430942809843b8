/*
 * Holds one feedback label group parsed from JSON: a type name and its labels. Each label
 * describes up to four input parts (image, text, contact, annotation) through a Data block. That
 * block says whether the part exists and is required, and carries its text and url. All three
 * types are Parcelable and nested. The group writes its labels as a typed list, each label writes
 * its Data blocks with writeParcelable, and each Parcel constructor reads values back in the same
 * order its writeToParcel wrote them.
 */
package com.midero.homeschool.feedbackcenter.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class FAQLabelBean(): Parcelable {
    @SerializedName("labels_type_name")
    var labelsTypeName :String? = null

    @SerializedName("labels")
    var labels :List<LabelBean>? =null

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(labelsTypeName)
        // A null labels list is written as a marker and comes back as null, not as an empty list.
        parcel.writeTypedList(labels)
    }

    override fun describeContents(): Int {
        return 0
    }

    protected constructor(parcel: Parcel) : this(){
        labelsTypeName = parcel.readString()
        // createTypedArrayList returns an ArrayList built through LabelBean.CREATOR, which
        // satisfies the List type of labels.
        labels = parcel.createTypedArrayList(LabelBean.CREATOR)
    }
    class LabelBean() : Parcelable{
        @SerializedName("id")
        var id: String? = null
        @SerializedName("name")
        var name: String? = null
        @SerializedName("input_image")
        var inputImage: Data? = null
        @SerializedName("input_text")
        var inputText: Data? = null
        @SerializedName("input_contact")
        var inputContact: Data? = null
        @SerializedName("input_annotation")
        var inputAnnotation: Data? = null

        /**
         * Settings for one input part of a label. Gson maps exists and require to booleans, and
         * they default to false when absent from the JSON.
         */
        class Data(): Parcelable{
            @SerializedName("exists")
            var exists = false
            @SerializedName("text")
            var text: String? = null
            @SerializedName("require")
            var require = false
            @SerializedName("url")
            var url: String? = null
            override fun writeToParcel(parcel: Parcel, i: Int) {
                // Booleans go into the parcel as byte 1 or 0. The constructor reads any non-zero
                // byte back as true, and it must read the four values in this same order.
                parcel.writeByte((if (exists) 1 else 0).toByte())
                parcel.writeString(text)
                parcel.writeByte((if (require) 1 else 0).toByte())
                parcel.writeString(url)
            }
            override fun describeContents(): Int {
                return 0
            }
            protected constructor(parcel: Parcel) : this() {
                exists = parcel.readByte().toInt() != 0
                text = parcel.readString()
                require = parcel.readByte().toInt() != 0
                url = parcel.readString()
            }
            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Data> = object : Parcelable.Creator<Data> {
                    override fun createFromParcel(parcel: Parcel): Data {
                        return Data(parcel)
                    }

                    override fun newArray(i: Int): Array<Data?> {
                        return arrayOfNulls(i)
                    }
                }
            }
        }
        /**
         * Writes id and name first, then the four Data blocks in a fixed order that the Parcel
         * constructor repeats.
         */
        override fun writeToParcel(parcel: Parcel, i: Int) {
            parcel.writeString(id)
            parcel.writeString(name)
            // writeParcelable stores the class name before the contents and writes a null marker
            // for a null block, so any of the four blocks may be absent.
            parcel.writeParcelable(inputImage, i)
            parcel.writeParcelable(inputText, i)
            parcel.writeParcelable(inputContact, i)
            parcel.writeParcelable(inputAnnotation, i)
        }
        override fun describeContents(): Int {
            return 0
        }
        protected constructor(parcel: Parcel) : this() {
            id = parcel.readString()
            name = parcel.readString()
            // Data's class loader resolves the class name stored by writeParcelable. A block
            // written as null comes back as null.
            inputImage = parcel.readParcelable(Data::class.java.classLoader)
            inputText = parcel.readParcelable(Data::class.java.classLoader)
            inputContact = parcel.readParcelable(Data::class.java.classLoader)
            inputAnnotation = parcel.readParcelable(Data::class.java.classLoader)

        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<LabelBean> = object : Parcelable.Creator<LabelBean> {
                override fun createFromParcel(parcel: Parcel): LabelBean {
                    return LabelBean(parcel)
                }

                override fun newArray(i: Int): Array<LabelBean?> {
                    return arrayOfNulls(i)
                }
            }
        }
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FAQLabelBean> = object : Parcelable.Creator<FAQLabelBean> {
            override fun createFromParcel(parcel: Parcel): FAQLabelBean {
                return FAQLabelBean(parcel)
            }
            override fun newArray(i: Int): Array<FAQLabelBean?> {
                return arrayOfNulls(i)
            }
        }
    }
}

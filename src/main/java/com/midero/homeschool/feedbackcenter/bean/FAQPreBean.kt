/*
 * Carries the context handed to the feedback flow: show, subject, grade, product, topic and input
 * type fields from JSON, plus a free-form metadata JSON tree. Parcelling writes the plain fields
 * in a fixed order. It then flattens metadata to a JSON string, which the Parcel constructor
 * parses back into a JsonElement.
 */
package com.midero.homeschool.feedbackcenter.bean

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import com.midero.toolkit.util.toJsonString

class FAQPreBean() : Parcelable {

    @SerializedName("show_type")
    var showType = 0

    @SerializedName("subject_type")
    var subjectType: String? = null

    @SerializedName("grades")
    var grades: String? = null

    @SerializedName("product_id")
    var productId: String? = null

    @SerializedName("product_name")
    var productName: String? = null

    @SerializedName("input_type")
    var inputType = 0

    @SerializedName("cell_name")
    var cellName: String? = null

    @SerializedName("topic_number")
    var topicNumber: String? = null

    @SerializedName("topic_id")
    var topicId: String? = null

    @SerializedName("salesPackType")
    var salesPackType: String? = null

    @SerializedName("metadata")
    var metadata: JsonElement? = null
    /**
     * Returns true when productName is null or empty, whatever productId holds.
     */
    fun needGetProductInfo(): Boolean {
        return TextUtils.isEmpty(productName)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(showType)
        dest.writeString(subjectType)
        dest.writeString(grades)
        dest.writeString(productId)
        dest.writeString(productName)
        dest.writeInt(inputType)
        dest.writeString(cellName)
        dest.writeString(topicNumber)
        dest.writeString(topicId)
        dest.writeString(salesPackType)
        // JsonElement is not Parcelable, so metadata travels as a string. It must stay the last
        // value written, because the constructor reads it last.
        val metaStr = metadata.toJsonString()
        dest.writeString(metaStr)
    }

    override fun describeContents(): Int {
        return 0
    }

    protected constructor(`in`: Parcel) : this() {
        showType = `in`.readInt()
        subjectType = `in`.readString()
        grades = `in`.readString()
        productId = `in`.readString()
        productName = `in`.readString()
        inputType = `in`.readInt()
        cellName = `in`.readString()
        topicNumber = `in`.readString()
        topicId = `in`.readString()
        salesPackType = `in`.readString()
        val metaStr = `in`.readString()
        // A null or empty string leaves metadata null. Any parse exception is swallowed and also
        // leaves metadata null, so bad metadata never makes unparcelling fail.
        try {
            if (!TextUtils.isEmpty(metaStr)) {
                val parser = JsonParser()
                metadata = parser.parse(metaStr!!)
            }
        } catch (ex: Exception) {
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FAQPreBean> = object : Parcelable.Creator<FAQPreBean> {
            override fun createFromParcel(source: Parcel): FAQPreBean {
                return FAQPreBean(source)
            }

            override fun newArray(size: Int): Array<FAQPreBean?> {
                return arrayOfNulls(size)
            }
        }
    }

}

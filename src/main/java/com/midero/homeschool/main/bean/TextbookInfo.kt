/*
 * Gson-mapped model of a textbook. It holds an identifier and a nullable nested block of cover,
 * subject, phase, grade, volume, version and edition. The cover defaults to null and the other
 * strings default to empty.
 */
package com.midero.homeschool.main.bean

import com.google.gson.annotations.SerializedName

class TextbookInfo {
    class BasicInfo {

        @SerializedName("cover")
        var cover: String? = null
        @SerializedName("subject")
        var subject = ""
        @SerializedName("phase")
        var phase = ""
        @SerializedName("grade")
        var grade = ""
        @SerializedName("volume")
        var volume = ""
        @SerializedName("version")
        var version = ""
        @SerializedName("edition")
        var edition = ""
    }

    @SerializedName("basicInfo")
    var basicInfo: BasicInfo? = null

    @SerializedName("_id")
    var _id = ""
}

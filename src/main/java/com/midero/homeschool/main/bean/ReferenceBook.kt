/*
 * Gson-mapped model of a reference book. It holds an identifier, a name, a use flag and a nested
 * block of cover, subject, phase, grade, volume, version and edition.
 */
package com.midero.homeschool.main.bean

import com.google.gson.annotations.SerializedName

class ReferenceBook {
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

    /**
     * Nullable, so callers must handle a response that has no basicInfo.
     */
    @SerializedName("basicInfo")
    var basicInfo: BasicInfo? = null
    @SerializedName("use")
    var use = false
    @SerializedName("_id")
    var _id = ""
    @SerializedName("name")
    var name = ""
}

package com.midero.homeschool.main.bean

import com.google.gson.annotations.SerializedName

/**
 * Word counts of a new-word preview: read and write parts, their expected time in seconds and
 * whether each part is done.
 */
class NewWordPreviewCount {
    @SerializedName("readCount")
    var readCount: Int = 0
    @SerializedName("readUseTime")
    var readUseTime: Int = 0
    @SerializedName("readStudied")
    var readStudied: Boolean = false
    @SerializedName("writeCount")
    var writeCount: Int = 0
    @SerializedName("writeUseTime")
    var writeUseTime: Int = 0
    @SerializedName("writeStudied")
    var writeStudied: Boolean = false
}

/*
 * Holds status read by Gson: reset-grade, default-selected and show-dialog flags, plus a volume
 * string that defaults to empty.
 */
package com.midero.homeschool.main.bean

import com.google.gson.annotations.SerializedName

class TaskEditionStatus {
    @SerializedName("resetGrade")
    var resetGrade: Boolean = false

    @SerializedName("defaultSelected")
    var defaultSelected: Boolean = false

    @SerializedName("showDialog")
    var showDialog: Boolean = false

    @SerializedName("volume")
    var volume: String = ""
}

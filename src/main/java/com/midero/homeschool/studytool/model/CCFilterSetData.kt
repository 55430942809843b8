/*
 * Holds a chosen grade, volume and version along with the CCFilterData they came from, and
 * resolves that choice to an id through the options tree. checkData confirms that all three are
 * filled in, findCCId looks up the id, and set copies another selection over this one.
 */
package com.midero.homeschool.studytool.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

class CCFilterSetData {
    @SerializedName("srcData")
    var srcData: CCFilterData? = null

    @SerializedName("grade")
    var grade: String = ""

    @SerializedName("volume")
    var volume: String = ""

    @SerializedName("version")
    var version: String = ""


    fun checkData(): Boolean {
        if (grade.isNotEmpty() && volume.isNotEmpty() && version.isNotEmpty()) {
            return true
        }
        return false
    }

    fun findCCId(): String {
        srcData?.options ?: return ""
        var optObj: JsonObject? = null
        val elm = srcData?.options
        if (elm != null) {
            optObj = elm.asJsonObject
        }
        if (optObj == null || optObj.isJsonNull) {
            return ""
        }
        var ccId = ""
        try {
            // Expects options shaped as {grade: {volume: {version: [id, ...]}}} and takes the
            // first id. A missing key or an empty array throws, is caught, and leaves the result
            // empty.
            ccId = optObj.getAsJsonObject(grade).getAsJsonObject(volume).getAsJsonArray(version).get(0).asString

        } catch (e: Exception) {
        }
        return ccId
    }

    /**
     * srcData is assigned by reference, so both objects then share the same CCFilterData.
     */
    fun set(sd: CCFilterSetData) {
        grade = sd.grade
        volume = sd.volume
        version = sd.version
        srcData = sd.srcData
    }
}

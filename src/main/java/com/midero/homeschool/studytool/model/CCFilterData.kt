/*
 * Gson-mapped lists of grade, volume and version choices, with options kept as raw JSON that
 * CCFilterSetData.findCCId walks.
 */
package com.midero.homeschool.studytool.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

class CCFilterData {
    @SerializedName("grades")
    var grades: List<String>? = null

    @SerializedName("volumes")
    var volumes: List<String>? = null

    @SerializedName("versions")
    var versions: List<String>? = null

    @SerializedName("options")
    var options: JsonElement? = null
}

/*
 * Holds one read's evaluation result as a raw JsonObject, together with time used, history and
 * record ids and a result URL.
 */
package com.midero.homeschool.reading.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.midero.toolkit.util.JsonHelper

class ReadResultBean {
    var result: JsonObject? = JsonHelper.newEmptyJsonObject()
        set(value) {
            // Assigning null through the setter stores a fresh empty JsonObject instead, so code
            // going through the property gets a non-null object.
            if (value != null) {
                field = value
            } else {
                field = JsonHelper.newEmptyJsonObject()
            }
        }
    var usedTime: Long = 0
    @SerializedName("historyId")
    var historyId: String? = null
    @SerializedName("recordId")
    var recordId: String? = null
    var resultUrl: String? = null
}

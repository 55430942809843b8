/*
 * Gson-mapped catalog entry with an id, a name, a level, and counts of characters to read and to
 * write.
 */
package com.midero.homeschool.studytool.model

import com.google.gson.annotations.SerializedName

class CCCatalogBean {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("level")
    var level: Int = 0

    @SerializedName("readCount")
    var readCount: Int = 0

    @SerializedName("writeCount")
    var writeCount: Int = 0


    /**
     * True if either count is positive. For example, readCount 0 and writeCount 3 gives true.
     */
    fun hasStudyContent(): Boolean {
        return (readCount > 0) || (writeCount > 0)
    }
}

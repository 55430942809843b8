/*
 * Gson-mapped source with an info block and a catalog list. catalogSize counts the list and
 * returns 0 when the list is null.
 */
package com.midero.homeschool.studytool.model

import com.google.gson.annotations.SerializedName

class CCSrcBean {
    @SerializedName("info")
    var info: CCInfoBean? = null

    @SerializedName("catalogs")
    var catalogs: List<CCCatalogBean>? = null


    fun catalogSize(): Int {
        return catalogs?.size ?: 0
    }
}

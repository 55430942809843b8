/*
 * Gson-mapped info block holding only a cover string.
 */
package com.midero.homeschool.studytool.model

import com.google.gson.annotations.SerializedName

class CCInfoBean {

    @SerializedName("cover")
    var cover: String? = null
}

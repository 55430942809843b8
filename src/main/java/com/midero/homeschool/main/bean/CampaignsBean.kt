/*
 * Gson model of the campaigns list; @Keep stops shrinking from renaming it.
 */
package com.midero.homeschool.main.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class CampaignsBean {
    @SerializedName("campaigns")
    var campaigns: ArrayList<PublicClassBean>? = null
}

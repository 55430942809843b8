/*
 * Records a user's study progress from JSON: the last content id, its two chapter levels, the
 * server id, the subject and the finished content ids.
 */
package com.midero.homeschool.main.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class UserStudyStatus{

    @SerializedName("lastContentId")
    var lastContentId: String? = ""
    /**
     * Stays -1 when the JSON lacks the key.
     */
    @SerializedName("lastContentLv1")
    var lastContentLv1: Int = -1
    @SerializedName("lastContentLv2")
    var lastContentLv2: Int = -1
    @SerializedName("learningServerId")
    var learningServerId: String? = ""
    @SerializedName("subject")
    var subject: String? = ""

    @SerializedName("finishContentIds")
    var finishContentIds: List<String>? = null
}

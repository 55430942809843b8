/*
 * Pairs a user's study status with a subject's chapter list, read from the JSON keys
 * userLearningServer and learningLists.
 */
package com.midero.homeschool.main.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class VipStudyData {
    @SerializedName("userLearningServer")
    var userStudyStatus: UserStudyStatus? = null

    @SerializedName("learningLists")
    var studySubject: VipStudySubjectData? = null
}

/*
 * Holds one subject's chapter list read from JSON, plus chapterMap, an int-keyed SparseArray of
 * chapter lists that this class leaves empty.
 */
package com.midero.homeschool.main.bean

import android.util.SparseArray
import androidx.annotation.Keep
import annotation.FieldMarker
import com.google.gson.annotations.SerializedName

@Keep
open class VipStudySubjectData{
    @SerializedName("learningServerId")
    var learningServerId: String? = null
    @SerializedName("subject")
    var subject: String? = null
    @SerializedName("checklist")
    var chapterlist: List<StudyChapter>? = null

    @FieldMarker
    var chapterMap: SparseArray<ArrayList<StudyChapter>> = SparseArray()
}

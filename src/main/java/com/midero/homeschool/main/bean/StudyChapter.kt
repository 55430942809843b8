/*
 * Models a study chapter from JSON and sorts its content into label buckets; contentMap and
 * completeContentCount stay empty until groupContent runs with a status.
 */
package com.midero.homeschool.main.bean

import androidx.annotation.Keep
import annotation.FieldMarker
import com.google.gson.annotations.SerializedName

@Keep
class StudyChapter{
    @SerializedName("serialLvl1")
    var serialLvl1: Int = 0
    @SerializedName("serialLvl2")
    var serialLvl2: Int = 0

    @SerializedName("id")
    var id: String? = null
    @SerializedName("name")
    var name: String? = null

    @SerializedName("content")
    var contentList: List<StudyChapterContent>? = null

    @FieldMarker
    var contentMap: HashMap<String, ArrayList<StudyChapterContent>> = HashMap()
    @FieldMarker
    var completeContentCount: Int = 0
        private set

    val contentSize: Int
        get() = contentList?.size ?: 0

    val isLevel1: Boolean
        get() = serialLvl2 == 0

    fun groupContent(status: UserStudyStatus?){
        // Runs once: a filled map means grouping is done, so later calls neither re-add items nor
        // recount, even with a newer status.
        if(contentMap.size > 0) return
        contentMap["preStudy"] = ArrayList()
        contentMap["homework"] = ArrayList()
        contentMap["consolidate"] = ArrayList()

        contentList?.forEach {
            it ?: return@forEach
            if(status?.finishContentIds != null && status.finishContentIds!!.contains(it.id)) {
                it.isStudyComplete = true
                completeContentCount++
            }
            // Items with any other label stay out of the map but may already have been counted
            // complete above.
            val list = contentMap[it.label] ?: return@forEach
            list.add(it)
        }
    }
}

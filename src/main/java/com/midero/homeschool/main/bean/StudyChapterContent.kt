/*
 * Gson-mapped model of one item of study chapter content. It carries the item's target, type,
 * label, status, and product and textbook ids. The companion constants name known values for the
 * label and type fields. Two instances are equal when their ids match, so list calls such as
 * contains and indexOf match separately parsed copies of the same item.
 */
package com.midero.homeschool.main.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import annotation.FieldMarker

@Keep
class StudyChapterContent {

    @SerializedName("targetId")
    var targetId: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("type")
    var type: String? = null

    @SerializedName("status")
    var status = 0

    @SerializedName("typeText")
    var typeText: String? = null

    @SerializedName("productTitle")
    var productTitle: String? = null

    @SerializedName("audioStatus")
    var audioStatus = false

    @SerializedName("labelText")
    var labelText: String? = null

    @SerializedName("label")
    var label: String? = null

    @SerializedName("productId")
    var productId: String? = null

    @SerializedName("textbookId")
    var textbookId: String? = null

    @SerializedName("_id")
    var id: String? = null

    @FieldMarker
    var isStudyComplete: Boolean = false

    companion object {
        const val LABEL_PRE_STUDY = "preStudy"

        const val LABEL_CONSOLIDATE = "consolidate"

        const val LABEL_HOMEWORK = "homework"

        const val TYPE_TEXTRECITE = "textRecite"

        const val TYPE_VIDEOPREVIEW = "videoPreview"

        const val TYPE_TEXTPREVIEW = "textPreview"

        const val TYPE_MATHPREVIEW = "mathPreview"

        const val TYPE_WORDPREVIEW = "wordPreview"

        const val TYPE_TEXTREADING = "textReading"

        const val TYPE_ORALCALCULATION = "oralCalculation"

        const val TYPE_ASSISTANT = "assistant"

        const val TYPE_EXAMINATION = "examination"

        const val TYPE_EXERCISE = "exercise"

        const val TYPE_WORDREAD = "wordRead"
    }

    override fun equals(other: Any?): Boolean {
        return if (other is StudyChapterContent) {
            // Only id is compared. Kotlin's nullable equals treats two null ids as equal, so two
            // instances with no id are equal. An object of any other type falls back to identity.
            other.id.equals(id)
        } else super.equals(other)
    }
}

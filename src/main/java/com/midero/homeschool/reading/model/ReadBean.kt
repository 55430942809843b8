/*
 * Gson model for one readable text and its reading state. It holds the body and metadata, the
 * users reading it or who have read it, the level and experience used for display, an optional
 * self-evaluation and optional media. MediaBean and EvaluateBean are nested shapes filled from the
 * "media" and "evaluate" objects. Lists, strings and nested objects are null when their keys are
 * absent, and numeric and boolean fields fall back to zero or false.
 */
package com.midero.homeschool.reading.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

class ReadBean {
    @SerializedName("zan")
    var zan: Int = 0
    @SerializedName("score")
    var score: Int = 0
    @SerializedName("status")
    var status: Int = 0//内容是否已消除 0 已消除 1 未消除
    @SerializedName("studied")
    var studied: Boolean = false//是否有人阅读
    @SerializedName("lastLevel")
    var lastLevel: Int = 0//若当前能显示，则lastLevel为当前等级，nextExp可不填充，若当前level为1，且nextExp为500，则表示当前经验值不足以显示当前level，应显示lastLevel
    @SerializedName("nextExp")
    var nextExp: Int = 0
    @SerializedName("level")
    var level: Int = 0//0：不显示 1：花盆 2：梅花 3：兰花 4：菊花 5：荷花 6：竹子 7：枫叶 8：柿子 9:松树 10：梅枝 11：梅林 12：竹林 13：梅山 14：竹山 1、重新进入阅读页面 2、消除某篇文章
    @SerializedName("numId")
    var numId: Int = 0//根据此id判断显示文章标题如：唐诗57首，numId为57
    @SerializedName("readUsersSize")
    var readUsersSize: Int = 0//当前阅读人数
    @SerializedName("contents")
    var contents: List<String>? = null//正文
    @SerializedName("author")
    var author: String? = null//作者
    @SerializedName("title")
    var title: String? = null//标题
    @SerializedName("reading")
    var reading: List<String>? = null//正在阅读的用户id
    @SerializedName("recite")
    var recite: String? = null//赏析
    @SerializedName("subject")
    var subject: String? = null//对应学科，如：语文
    @SerializedName("content")
    var content: String? = null//朗读正文
    /**
     * isReading is a separate flag from the reading list, and nothing here keeps the two
     * consistent.
     */
    @SerializedName("isReading")
    var isReading: Boolean = false
    /**
     * Maps the JSON key _id onto id.
     */
    @SerializedName("_id")
    var id: String? = null
    /**
     * pinyin is kept as a raw JsonElement, so whoever reads this bean must check whether it is an
     * object, array or primitive.
     */
    @SerializedName("pinyin")
    var pinyin: JsonElement? = null//拼音
    @SerializedName("readUsers")
    var readUsers: List<String>? = null//已阅读用户id
    @SerializedName("textCatalogId")
    var textCatalogId: String? = null
    @SerializedName("textbookId")
    var textbookId: String? = null
    @SerializedName("evaluate")
    var evaluate: EvaluateBean? = null//自评
    @SerializedName("media")
    var media: MediaBean? = null

    class MediaBean {
        /**
         * duration is a Double, so fractional values from the JSON are kept.
         */
        @SerializedName("duration")
        var duration: Double = 0.0
        @SerializedName("name")
        var name: String? = null
        @SerializedName("url")
        var url: String? = null
        @SerializedName("suffix")
        var suffix: String? = null
        @SerializedName("type")
        var type: String? = null
    }

    class EvaluateBean {
        @SerializedName("result")
        var result: String? = null
        @SerializedName("resultUrl")
        var resultUrl: String? = null
        @SerializedName("recordId")
        var recordId: String? = null
        /**
         * usedTime is a Long here, matching the other models' usedTime fields.
         */
        @SerializedName("usedTime")
        var usedTime: Long = 0
        @SerializedName("historyId")
        var historyId: String? = null
        @SerializedName("paragraph")
        var paragraph: List<Int>? = null
    }
}

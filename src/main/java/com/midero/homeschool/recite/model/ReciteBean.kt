/*
 * Maps a recitation text from JSON with Gson: @SerializedName ties each property to its JSON key,
 * for example "_id" to id. The nested MediaBean describes the audio, and EvaluateBean holds a
 * scored attempt. Each of the three classes has a companion that parses a JSON array string into a
 * list. Gson can use the no-argument constructor, so keys missing from the JSON keep the defaults
 * declared here: null, 0 or false.
 */
package com.midero.homeschool.recite.model

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

open class ReciteBean {
    /**
     * id : 5a4fa2da79c4fb4eec1c5753
     * title : 早发白帝城
     * contents : ["朝辞白帝彩云间","千里江陵一日还","两岸猿声啼不住","轻舟已过万重山"]
     * reading : ["zhāo cí bái dì cǎi yún jiān","qiān lǐ jiāng líng yí rì huán","liǎng àn yuán shēng tí bú zhù","qīng zhōu yǐ guò wàn chóng shān"]
     * author : 唐 李白
     * recite : 朝辞白帝彩云间，千里江陵一日还，两岸猿声啼不住，轻舟已过万重山。
     * status : 1
     * subject : chinese
     * textCatalogId : 17452648
     * textbookId : 49085
     * pinyin : ""
     * studied : false
     * isReading : false    跟读是否成功
     * numId : 2157
     * media : {"suffix":"aac","duration":77.36,"name":"真人朗读.aac","type":"1"}
     * evaluate : {"result":"90","paragraph":[0,1,2,3],"resultUrl":"localId","usedTime":50}
     */
    @SerializedName("_id")
    var id: String? = null
    @SerializedName("title")
    var title: String? = null
    @SerializedName("author")
    var author: String? = null
    @SerializedName("recite")
    var recite: String? = null
    @SerializedName("status")
    var status: Int = 0
    @SerializedName("subject")
    var subject: String? = null
    /**
     * Declared as String, so a numeric JSON value such as 17452648 is read into the string
     * "17452648"; the same applies to textbookId.
     */
    @SerializedName("textCatalogId")
    var textCatalogId: String? = null
    @SerializedName("textbookId")
    var textbookId: String? = null
    /**
     * Kept as a raw JsonElement so any JSON shape, string or array, is stored without being
     * converted.
     */
    @SerializedName("pinyin")
    var pinyin: JsonElement? = null
    @SerializedName("studied")
    var studied: Boolean = false
    @SerializedName("isReading")
    var isReading: Boolean = false
    @SerializedName("numId")
    var numId: Int = 0
    @SerializedName("media")
    var media: MediaBean? = null
    /**
     * result : 90
     * paragraph : [0,1,2,3]
     * resultUrl : localId
     * usedTime : 50
     */
    @SerializedName("evaluate")
    var evaluate: EvaluateBean? = null
    @SerializedName("content")
    var content: String? = null
    /**
     * In the sample, contents holds the text line by line and reading holds the matching pinyin at
     * the same index.
     */
    @SerializedName("contents")
    var contents: List<String>? = null
    @SerializedName("reading")
    var reading: List<String>? = null



    class MediaBean {
        /**
         * suffix : aac
         * duration : 77.36
         * name : 真人朗读.aac
         * type : 1
         */

        @SerializedName("suffix")
        var suffix: String? = null
        @SerializedName("duration")
        var duration: Double = 0.toDouble()
        /**
         * url has no entry in the sample above, so it stays null when the JSON omits it.
         */
        @SerializedName("url")
        var url: String? = null
        @SerializedName("name")
        var name: String? = null
        @SerializedName("type")
        var type: String? = null

        companion object {

            fun arrayMediaBeanFromData(str: String): List<MediaBean> {

                // The anonymous TypeToken subclass keeps the ArrayList<MediaBean> element type
                // that erasure would otherwise drop, so Gson builds MediaBean objects rather than
                // maps; malformed JSON throws JsonSyntaxException.
                val listType = object : TypeToken<ArrayList<MediaBean>>() {

                }.type

                return Gson().fromJson<List<MediaBean>>(str, listType)
            }
        }
    }

    class EvaluateBean {
        /**
         * result : 90
         * paragraph : [0,1,2,3]
         * resultUrl : localId
         * usedTime : 50
         */

        @SerializedName("result")
        var result: String? = null
        @SerializedName("resultUrl")
        var resultUrl: String? = null
        @SerializedName("usedTime")
        var usedTime: Long = 0
        @SerializedName("paragraph")
        var paragraph: List<Int>? = null
        @SerializedName("historyId")
        var historyId:String? = null
        @SerializedName("recordId")
        var recordId:String? = null

        companion object {

            fun arrayEvaluateBeanFromData(str: String): List<EvaluateBean> {

                val listType = object : TypeToken<ArrayList<EvaluateBean>>() {

                }.type

                return Gson().fromJson<List<EvaluateBean>>(str, listType)
            }
        }
    }

    companion object {

        /**
         * Expects a top-level JSON array; each element becomes a plain ReciteBean even though the
         * class is open.
         */
        fun arrayReciteBeanFromData(str: String): List<ReciteBean> {

            val listType = object : TypeToken<ArrayList<ReciteBean>>() {

            }.type

            return Gson().fromJson<List<ReciteBean>>(str, listType)
        }
    }


}

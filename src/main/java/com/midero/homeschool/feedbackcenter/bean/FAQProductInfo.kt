/*
 * Gson model of a product lookup reply: whether the product was bought, plus the product's id,
 * sales pack types and basic info. BasicInfoBean turns its raw grade labels into one comma-joined
 * string of grade numbers through a lookup table, and picks a single subject. Both derived
 * properties return an empty string when their list is null or empty.
 */
package com.midero.homeschool.feedbackcenter.bean

import android.text.TextUtils
import com.google.gson.annotations.SerializedName

class FAQProductInfo {

        @SerializedName("isBought")
        var isBought = false   //是否购买

        @SerializedName("product")
        var product: ProductBean? = null


        class ProductBean {

            @SerializedName("id")

            var id: String? = null //产品id

            @SerializedName("salesPackTypes")
            var salesPackTypes: List<Int>? = null

            @SerializedName("salesPackTypesList")
            var salesPackTypesList: List<String>? = null

            @SerializedName("basicInfo")
            var basicInfo: BasicInfoBean? = null

            class BasicInfoBean {

                @SerializedName("title")
                var title: String? = null //产品名称

                @SerializedName("grade")
                var grade: List<String>? = null  //年级（可能是多个 1年级  2年级）

                @SerializedName("subject")
                var subject: List<String>? = null //科目（只需要取一个）

                /**
                 * Each grade label is trimmed and looked up, and its value is appended after a
                 * comma; empty or unknown labels are skipped. Duplicates are kept. For example,
                 * ["3年级", "初中", "x"] builds ",3,7,8,9" and returns "3,7,8,9", while ["小学", "1年级"]
                 * returns "1,2,3,4,5,6,1".
                 */
                val gradeString: String

                    get() {
                        if (grade == null || grade?.size == 0) {
                            return ""
                        }
                        // The lookup map starts empty, so it must be filled before the loop. It is
                        // cleared and refilled on every read.
                        initGradeMap()
                        val builder = StringBuilder()

                        for (s in grade!!) {
                            if (TextUtils.isEmpty(s)) {
                                continue
                            }
                            // The trim removes spaces and control characters at both ends, so "
                            // 2年级 " still matches.
                            val gradeValue = gradeFormatMap[s.trim { it <= ' ' }] ?: continue
                            builder.append(",")
                            builder.append(gradeValue)
                        }
                        // Every appended value starts with a comma, so the first character is
                        // always a stray comma. The guard avoids deleting from an empty builder
                        // when no label matched.
                        if (builder.isNotEmpty()) {
                            builder.delete(0, 1)
                        }
                        return builder.toString()
                    }


                /**
                 * Only the first subject is returned; any later entries are ignored.
                 */
                val subjectStr: String

                    get() {
                        if (subject == null || subject?.size == 0) {
                            return ""
                        }
                        return subject!![0]
                    }

                /**
                 * Maps a grade label to one or more grade numbers. It is filled only by
                 * initGradeMap.
                 */
                private val gradeFormatMap = HashMap<String, String>()

                /**
                 * 初始化 年级所对应id的map
                 */
                private fun initGradeMap() {
                    gradeFormatMap.clear()
                    gradeFormatMap["1年级"] = "1"
                    gradeFormatMap["2年级"] = "2"
                    gradeFormatMap["3年级"] = "3"
                    gradeFormatMap["4年级"] = "4"
                    gradeFormatMap["5年级"] = "5"
                    gradeFormatMap["6年级"] = "6"
                    gradeFormatMap["7年级"] = "7"
                    gradeFormatMap["8年级"] = "8"
                    gradeFormatMap["9年级"] = "9"
                    // These two labels stand for several grades at once, so one entry can add
                    // several comma-joined numbers.
                    gradeFormatMap["小学"] = "1,2,3,4,5,6"
                    gradeFormatMap["初中"] = "7,8,9"
                }
            }
        }



}

/*
 * Gson maps equation data here, each equation holding items and a symbolLevel, and getKeyboardType
 * derives a code from them.
 */
package com.midero.homeschool.oralcalculation.model

import annotation.FieldMarker
import com.google.gson.annotations.SerializedName

class OcPracticeInfo {

    @SerializedName("equations")
    var equations: List<Equation> ? = null

    class Equation {
        @SerializedName("items")
        var items: List<DataBean> ? = null

        @SerializedName("symbolLevel")
        var symbolLevel: Int = 0

        @FieldMarker
        var inputAnswer: String = ""

        /**
         * Starts at 2 when symbolLevel is 0 and at 1 otherwise. It drops to 0 at the first blank
         * item of type number or result, and null items keep the starting value. For example,
         * symbolLevel 2 with a blank result item gives 0.
         */
        fun getKeyboardType() : Int {
            var type = if(symbolLevel == 0) 2 else 1
            for (item in items ?: return type) {
                if (!item.isBlank) {
                    continue
                }
                if (item.type == "number" || item.type == "result") {
                    type = 0
                    break
                }
            }
            return type
        }

        class DataBean {
            @SerializedName("type")
            var type: String? = null

            @SerializedName("value")
            var value: String? = null

            @SerializedName("isBlank")
            var isBlank = false
        }
    }
    companion object {

    }
}

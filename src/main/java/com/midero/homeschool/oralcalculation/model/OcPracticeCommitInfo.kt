/*
 * Gson-mapped record of usedTime plus a list of equations, each an ordered list of items carrying
 * type, isBlank, value and userAnswer.
 */
package com.midero.homeschool.oralcalculation.model

import com.google.gson.annotations.SerializedName

class OcPracticeCommitInfo {

    @SerializedName("usedTime")
    var usedTime: Int = 0

    @SerializedName("equations")
    var equations: ArrayList<Equation> = ArrayList()


    class Equation {

        @SerializedName(value = "items")
        var items: ArrayList<DataBean> = ArrayList()

        class DataBean {

            @SerializedName(value = "type")
            var type: String ? = null
            @SerializedName(value = "isBlank")
            var isBlank: Boolean = false
            @SerializedName(value = "value")
            var value: String ? = null
            // Starts as an empty string, unlike type and value, so an item with no answer still
            // holds a non-null userAnswer.
            @SerializedName(value = "userAnswer")
            var userAnswer: String = ""

        }

    }
}

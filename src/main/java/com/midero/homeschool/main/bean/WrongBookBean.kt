/*
 * Holds a subject with a count and an added flag, named as in its JSON, and a companion parser
 * that uses Gson to read a JSON array string into a list.
 */
package com.midero.homeschool.main.bean

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class WrongBookBean {
    @SerializedName("subject")
    var subject: String? = null
    @SerializedName("count")
    var count = 0
    @SerializedName("added")
    var added = false
    companion object {
        fun arrayWrongBookBeanFromData(str: String): List<WrongBookBean> {
            val listType: Type = object : TypeToken<ArrayList<WrongBookBean?>?>() {}.type
            return Gson().fromJson<List<WrongBookBean>>(str, listType)
        }
    }
}

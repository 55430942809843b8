package com.midero.homeschool.main.webengine

import android.text.TextUtils
import com.google.gson.JsonObject

class H5Json {
    private val jsonObject = JsonObject()

    fun putNumber(property: String, value: Number) {
        jsonObject.addProperty(property, value)
    }

    fun putString(property: String, value: String) {
        jsonObject.addProperty(property, escape(value))
    }

    val jsonObjectData: JsonObject
        get() = jsonObject

    override fun toString(): String {
        return jsonObject.toString()
    }

    companion object {
        fun escape(str: String): String {
            if (TextUtils.isEmpty(str)) {
                return ""
            }
            // Backslashes are doubled before newlines become a literal \n, so that inserted
            // backslash is not doubled again; a quote becomes &quot; and an empty input gives an
            // empty string.
            return str.replace(">", "&gt;").replace("<", "&lt;").replace("\"", "&quot;").replace("'", "&#39;").replace("\\", "\\\\")
                    .replace("\n", "\\n").replace("\r", "\\r")
        }
    }
}

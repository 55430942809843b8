/*
 * Converts JSON text, Gson trees and single fields of a JSON object into typed objects or lists.
 * Every conversion builds a new Gson that keeps nulls and reads strings through
 * StringJsonSerializer. Any failure is caught, its stack trace printed, and null returned instead
 * of a thrown exception. The field readers first pull one field out as text with org.json and then
 * pass that text to the string readers, so a field's value is parsed twice. NullSafeStringAdapter
 * is used by toJsonElement in the same package, not by the readers here.
 */
package com.midero.toolkit.util

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.lang.reflect.Type
import org.json.JSONException
import org.json.JSONObject

object JsonHelper {

    /**
     * 创建json空对象，{}格式
     */
    fun newEmptyJsonObject(): JsonObject {
        // Parses a literal, so each call returns a new, empty, mutable JsonObject.
        return JsonParser().parse("{}").asJsonObject
    }
    

    @Suppress("UNCHECKED_CAST")
    fun <T> fromJsonElementToList(element: JsonElement?, typeToken: TypeToken<ArrayList<T>>): ArrayList<T>? {
        if (element == null)
            return null
        val type = typeToken.type
        var data: ArrayList<T>? = null
        try {
            data = GsonBuilder()
                    .serializeNulls()
                    .registerTypeAdapter(String::class.java, StringJsonSerializer())
                    .create()
                    .fromJson(element, type) as ArrayList<T>?
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return data
    }
    

    @Suppress("UNCHECKED_CAST")
    fun <T> fromJsonStringToList(s: String?, typeToken: TypeToken<ArrayList<T>>): ArrayList<T>? {
        // Null or empty text returns null before any Gson is built. Malformed text is caught below
        // and also gives null.
        if (s.isNullOrEmpty())
            return null
        val type = typeToken.type
        var data: ArrayList<T>? = null
        try {
            data = GsonBuilder()
                    .serializeNulls()
                    .registerTypeAdapter(String::class.java, StringJsonSerializer())
                    .create()
                    .fromJson(s, type) as ArrayList<T>?
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return data
    }

    /**
     * 将Json某个字段转换为集合
     */
    fun <T> fromJsonFieldToList(key: String, content: String?, typeToken: TypeToken<ArrayList<T>>): ArrayList<T>? {
        // Returns an empty list, not null, when content is empty or not a JSON object, or when the
        // key is missing or empty. Only a failed parse of the field's value returns null.
        if (!content.isNullOrEmpty()) {
            try {
                val jsonObject = JSONObject(content)
                // optString turns an array or object value back into JSON text, e.g.
                // {"items":[1,2]} with key "items" gives "[1,2]".
                val jsonContent = jsonObject.optString(key)
                if (!jsonContent.isNullOrEmpty()) {
                    return fromJsonStringToList(jsonContent, typeToken)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        return ArrayList(0)
    }
    

    /**
     * Maps one tree to tClass. A null element, or any exception while mapping, gives null.
     */
    fun <T> fromJsonElement(tClass: Class<T>, element: JsonElement?): T? {
        if (element == null)
            return null
        var data: T? = null
        try {
            data = GsonBuilder()
                    .serializeNulls()
                    .registerTypeAdapter(String::class.java, StringJsonSerializer())
                    .create()
                    .fromJson(element, tClass)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return data
    }
    

    fun <T> fromJsonString(tClass: Class<T>, s: String?): T? {
        if (s.isNullOrEmpty())
            return null
        var data: T? = null
        try {
            data = GsonBuilder()
                    .serializeNulls()
                    .registerTypeAdapter(String::class.java, StringJsonSerializer())
                    .create()
                    .fromJson(s, tClass)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return data
    }
    

    /**
     * Unlike fromJsonFieldToList, every failure here returns null, including a missing key or bad
     * JSON, and the JSONException is swallowed without printing.
     */
    fun <T> fromJsonField(tClass: Class<T>, content: String?, key: String): T? {
        if (content.isNullOrEmpty()) return null
        try {
            val jsonObject = JSONObject(content)
            val jsonContent = jsonObject.optString(key)
            if (!jsonContent.isNullOrEmpty()) {
                return fromJsonString(tClass, jsonContent)
            }
        } catch (e: JSONException) {
        }
        return null
    }
    

    /**
     * Registered for String in every reader above. On reading, a number or boolean primitive comes
     * back as its text, e.g. 42 becomes "42". An array or object makes asJsonPrimitive throw, and
     * the calling method catches that.
     */
    class StringJsonSerializer : JsonSerializer<String>, JsonDeserializer<String> {
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): String
                = json.asJsonPrimitive.asString

        /**
         * Writes a null string as an empty JSON string rather than as null.
         */
        override fun serialize(s: String?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
            if (s == null) {
                return JsonPrimitive("")
            } else {
                return JsonPrimitive(s)
            }
        }
    }
    

    /**
     * Works on the token stream rather than on trees: a JSON null reads as "" and a null string
     * writes as "", so neither direction yields null.
     */
    class NullSafeStringAdapter : TypeAdapter<String>() {
        override fun read(reader: JsonReader): String {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                return ""
            }
            return reader.nextString()
        }

        override fun write(writer: JsonWriter, s: String?) {
            if (s == null) {
                writer.value("")
                return
            }
            writer.value(s)
        }
    }
}

/*
 * Kotlin extensions for reading typed values from a Gson JsonObject with a fallback, and for
 * turning any object into a Gson tree or JSON text. getValueOrDefault picks how to read the value
 * from the runtime type of the default. toJsonElement builds one of two Gson setups, both of which
 * drop fields marked with FieldMarker. toJsonString only stringifies that result.
 */
package com.midero.toolkit.util

import annotation.FieldMarker
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject

fun <T> JsonObject?.getValueOrDefault(name: String, default: T): T {
    val obj = this@getValueOrDefault
    if (obj == null) {
        return default
    }
    // A null receiver, a missing key and an explicit JSON null all return default.
    val jsonElement = obj[name] ?: return default
    if (jsonElement.isJsonNull) {
        return default
    }
    // The default's runtime class picks the conversion, e.g. default 0 reads asInt and default ""
    // reads asString. Any other default type returns default even when the field exists. A value
    // that cannot be converted throws, since nothing here catches it.
    @Suppress("UNCHECKED_CAST")
    return when (default) {
        is String -> {
            jsonElement.asString as T
        }
        is Int -> {
            jsonElement.asInt as T
        }
        is Boolean -> {
            jsonElement.asBoolean as T
        }
        is Double -> {
            jsonElement.asDouble as T
        }
        is Float -> {
            jsonElement.asFloat as T
        }
        is Long -> {
            jsonElement.asLong as T
        }
        else -> default
    }
}

fun Any?.toJsonElement(skipNulls: Boolean = false): JsonElement? {
    val value = this@toJsonElement
    if (value == null) {
        return null
    }
    var jsonElement: JsonElement? = null
    try {
        // With skipNulls, Gson's default omits null fields, so name=null and age=null give {}.
        // Otherwise nulls are kept and null String fields pass through NullSafeStringAdapter,
        // giving {"name":"","age":null}.
        if (skipNulls) {
            jsonElement = GsonBuilder()
                .addSerializationExclusionStrategy(object : ExclusionStrategy {
                    override fun shouldSkipField(f: FieldAttributes): Boolean{
                       // Any field carrying FieldMarker is left out in both branches.
                       return f.getAnnotation(FieldMarker::class.java) != null
                    }
                    override fun shouldSkipClass(clazz: Class<*>): Boolean {
                        return false
                    }

                })
                .create()
                .toJsonTree(value)
        } else {
            jsonElement = GsonBuilder()
                .serializeNulls()
                .addSerializationExclusionStrategy(object : ExclusionStrategy {
                    override fun shouldSkipField(f: FieldAttributes): Boolean{
                        return f.getAnnotation(FieldMarker::class.java) != null
                    }
                    override fun shouldSkipClass(clazz: Class<*>): Boolean {
                        return false
                    }

                })
                .registerTypeAdapter(String::class.java, JsonHelper.NullSafeStringAdapter())
                .create()
                .toJsonTree(value)
        }
    } catch (e: Exception) {
        // A serialization failure is printed, and the function returns null.
        e.printStackTrace()
    }
    return jsonElement
}

/**
 * Gives an empty string for a null receiver or a failed conversion.
 */
fun Any?.toJsonString(skipNulls: Boolean = false): String = this.toJsonElement(skipNulls)?.toString()?: ""

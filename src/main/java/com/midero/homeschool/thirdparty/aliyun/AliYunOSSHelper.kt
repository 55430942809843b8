/*
 * Uploads a local file as a multipart form on a background thread and reports back on the main
 * thread. upload builds the body from dir and the file, then posts it with one shared
 * OkHttpClient. It reads the url from the JSON reply and calls the listener's onProgress, then
 * onSuccess; any exception on the way leads to onFailure instead.
 */
package com.midero.homeschool.thirdparty.aliyun

import android.app.Application
import android.os.Handler
import android.os.Looper
import app.progress.ProgressListener
import com.google.gson.JsonParser
import com.midero.homeschool.system.AppConfig
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.IOException

/**
 * Stand-in for the Aliyun OSS upload (the OSS SDK and its bucket can't be had): the file is posted
 * to the app's own server at AppConfig.baseUrl + "/oss/upload", under the folder dir, and the
 * address the server keeps it at is handed to the listener.
 */
class AliYunOSSHelper private constructor() {
    private val client = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun upload(path: String, listener: ProgressListener?, dir: String = "") {
        val file = File(path)
        Thread {
            try {
                val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("dir", dir)
                    .addFormDataPart("file", file.name, file.asRequestBody("application/octet-stream".toMediaType()))
                    .build()
                val request = Request.Builder().url(AppConfig.baseUrl + "/oss/upload").post(body).build()
                // use closes the response whatever happens inside.
                client.newCall(request).execute().use { response ->
                    val text = response.body?.string() ?: ""
                    if (!response.isSuccessful) throw IOException("upload failed: HTTP ${response.code}")
                    val json = JsonParser.parseString(text).asJsonObject
                    // The url may sit under an object "data" or at the top level:
                    // {"data":{"url":u}} and {"url":u} both give u.
                    val data = if (json.has("data") && json.get("data").isJsonObject) json.getAsJsonObject("data") else json
                    val url = data.get("url")?.asString ?: throw IOException("upload failed: no url")
                    mainHandler.post {
                        // Progress is reported once, as complete, just before success.
                        listener?.onProgress(file.length(), file.length())
                        listener?.onSuccess(url)
                    }
                }
            } catch (e: Exception) {
                // HTTP errors, unreadable files, bad JSON and a missing url all end here.
                mainHandler.post { listener?.onFailure(e) }
            }
        }.start()
    }

    companion object {
        @Volatile
        private var instance: AliYunOSSHelper? = null

        /**
         * Double-checked locking: the Volatile field plus the second null test inside synchronized
         * create one instance even when callers race.
         */
        fun getInstance(application: Application): AliYunOSSHelper? {
            if (instance == null) {
                synchronized(AliYunOSSHelper::class.java) {
                    if (instance == null) instance = AliYunOSSHelper()
                }
            }
            return instance
        }
    }
}

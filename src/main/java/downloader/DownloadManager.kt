/*
 * Singleton downloader that streams an OkHttp GET response into a local file. A single-thread
 * executor runs tasks one after another, so a second download waits until the first has finished
 * or failed. Both callbacks are posted through a Handler on the main looper.
 */
package downloader

import android.os.Handler
import android.os.Looper
import download.DownloadTask
import downloadmodel.DownloadInfo
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.concurrent.Executors

/**
 * Fetches each task on a background thread into saveDir/fileName; progress and completion are
 * delivered on the main thread. A failed download calls nothing and leaves no file.
 */
class DownloadManager private constructor() {
    private val client = OkHttpClient()
    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun download(task: DownloadTask, callback: DownloadCallback) {
        executor.execute {
            // onPrepare must run first, because it sets saveDir and fileName, which the file path
            // below is built from.
            task.onPrepare()
            val file = File(task.saveDir, task.fileName)
            try {
                file.parentFile?.mkdirs()
                client.newCall(Request.Builder().url(task.url).get().build()).execute().use { response ->
                    val body = response.body
                    // A non-success status or a missing body goes to the catch below, the same as
                    // an I/O error.
                    if (!response.isSuccessful || body == null) throw java.io.IOException("HTTP ${response.code}")
                    // OkHttp reports -1 when the server sends no length, and that value reaches
                    // onProgress as total.
                    val total = body.contentLength()
                    var current = 0L
                    body.byteStream().use { input ->
                        file.outputStream().use { out ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                out.write(buffer, 0, n)
                                current += n
                                // Copying into a val makes each posted callback report the count
                                // at its own chunk instead of a later value of current.
                                val c = current
                                mainHandler.post { callback.onProgress(c, total) }
                            }
                        }
                    }
                }
                // Posted after the streams are closed, so the file is complete when onComplete
                // runs.
                mainHandler.post { callback.onComplete(DownloadInfo(task.url, file.absolutePath)) }
            } catch (e: Exception) {
                e.printStackTrace()
                // Removes a partly written file so that a failure leaves nothing at the path.
                file.delete()
            }
        }
    }

    companion object {
        /**
         * Renames the property's JVM getter so that it does not clash with the getInstance()
         * function below.
         */
        @get:JvmName("lazyInstance")
        private val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DownloadManager() }

        fun getInstance(): DownloadManager = instance
    }
}

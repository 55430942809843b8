package app.progress

/**
 * Progress of an upload; every call comes on the main thread.
 */
interface ProgressListener {
    fun onProgress(bytesDone: Long, totalBytes: Long) {}

    fun onSuccess(url: String) {}

    fun onFailure(e: Exception) {}
}

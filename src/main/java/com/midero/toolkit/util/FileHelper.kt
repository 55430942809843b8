package com.midero.toolkit.util

import android.webkit.MimeTypeMap
import java.io.File
import java.io.InputStream

class FileHelper {
    /**
     * Overwrites file with everything input holds; input is closed afterwards.
     */
    fun writeStreamToFile(file: File, input: InputStream) {
        input.use { ins ->
            file.outputStream().use { out -> ins.copyTo(out) }
        }
    }

    companion object {
        /**
         * The MIME type for the url's file extension, null when the extension is unknown.
         */
        fun getMimeType(url: String): String? {
            val ext = MimeTypeMap.getFileExtensionFromUrl(url)
            if (ext.isNullOrEmpty()) return null
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.lowercase())
        }
    }
}

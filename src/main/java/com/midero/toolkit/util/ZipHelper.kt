package com.midero.toolkit.util

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.zip.ZipInputStream

object ZipHelper {
    /**
     * Unpacks the zip file at src into the folder destDir, keeping the archive's folders. An
     * entry that would land outside destDir is refused.
     */
    fun unzip(src: String, destDir: String) {
        val root = File(destDir).canonicalFile
        ZipInputStream(FileInputStream(src)).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val out = File(root, entry.name).canonicalFile
                if (!out.path.startsWith(root.path + File.separator)) {
                    throw IOException("zip entry outside target: ${entry.name}")
                }
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    out.outputStream().use { zip.copyTo(it) }
                }
                entry = zip.nextEntry
            }
        }
    }
}

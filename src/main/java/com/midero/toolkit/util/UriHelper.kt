/*
 * Turns a Uri into a filesystem path. File and scheme-less Uris give their path, content Uris are
 * queried for the MediaStore DATA column, and any other scheme gives null.
 */
package com.midero.toolkit.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object UriHelper {
    /**
     * The file path behind a file: or content: Uri; null when the provider gives none.
     */
    fun getPathFromUri(context: Context, uri: Uri): String? {
        return when (uri.scheme) {
            null, ContentResolver.SCHEME_FILE -> uri.path
            ContentResolver.SCHEME_CONTENT -> {
                try {
                    // Only the first row is read; a null cursor, no rows or a missing column all
                    // give null.
                    context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { c ->
                        if (c.moveToFirst()) {
                            val index = c.getColumnIndex(MediaStore.MediaColumns.DATA)
                            if (index >= 0) c.getString(index) else null
                        } else null
                    }
                } catch (e: Exception) {
                    // Any query failure ends as null rather than an exception.
                    null
                }
            }
            else -> null
        }
    }
}

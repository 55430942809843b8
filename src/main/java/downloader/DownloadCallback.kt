/*
 * Receives a download's byte progress and, once the file is written, its DownloadInfo.
 */
package downloader

import downloadmodel.DownloadInfo

interface DownloadCallback {
    fun onProgress(current: Long, total: Long)

    fun onComplete(downloadInfo: DownloadInfo)
}

package download

/**
 * One file to fetch from url. onPrepare runs on the download thread before the request and
 * sets saveDir and fileName.
 */
open class DownloadTask(val tag: Any?, val url: String) {
    var saveDir: String = ""
    var fileName: String = ""

    open fun onPrepare() {
    }
}

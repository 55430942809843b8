/*
 * Result of a finished download: the source url and the absolute path of the written file.
 */
package downloadmodel

class DownloadInfo(val url: String, val localPath: String)

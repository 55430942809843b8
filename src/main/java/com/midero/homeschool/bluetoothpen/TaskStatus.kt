package com.midero.homeschool.bluetoothpen

/**
 * Status of a download and unpack task
 */
enum class TaskStatus {
    /**
     * Constant order sets ordinal(); reordering changes any stored ordinal values.
     */
    DOWNLOADING,
    DOWNLOADED,
    UNPACKING,
    UNPACK_DONE,
    FILE_ERROR
}

package utils

import android.support.v4.media.session.MediaSessionCompat

/**
 * Helpers for a play queue of session queue items.
 */
object QueueUtils {

    fun isIndexPlayable(index: Int, queue: List<MediaSessionCompat.QueueItem>?): Boolean {
        return queue != null && index >= 0 && index < queue.size
    }

    /**
     * The index of the first item whose media id is mediaId, or -1.
     */
    fun getMusicIndexOnQueue(queue: Iterable<MediaSessionCompat.QueueItem>, mediaId: String): Int {
        for ((index, item) in queue.withIndex()) {
            if (mediaId == item.description.mediaId) {
                return index
            }
        }
        return -1
    }
}

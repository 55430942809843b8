/*
 * Holds the play queue built from a list of track metadata, with a parallel metadata list, a cache
 * keyed by media ID and a current index into the queue. setMetadataList rebuilds all three from
 * scratch and rewinds to the first item. moveToMediaId and skipToRelative move the index only to
 * positions that the bounds check or QueueUtils accepts, and the current getters return null for
 * any other index. The queue list and the cache use synchronized or concurrent collections;
 * metadataList is a plain ArrayList.
 */
package com.midero.mediaplayer.playback

import android.graphics.Bitmap
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import com.midero.mediaplayer.model.CachedTrack
import utils.Logger
import utils.QueueUtils
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

class PlayQueueManager {
    private val metadataList = ArrayList<MediaMetadataCompat>()
    /**
     * Replaced only through setQueue, which only setMetadataList calls, so queue positions line up
     * with metadataList.
     */
    private var queue: MutableList<MediaSessionCompat.QueueItem> = Collections.synchronizedList(ArrayList())
    var currentIndex: Int = 0
        private set
    private var trackCache: ConcurrentMap<String, CachedTrack> = ConcurrentHashMap()

    private fun getCachedMetadata(id: String): MediaMetadataCompat? {
        return if (trackCache.containsKey(id)) trackCache[id]?.metadata else null
    }

    /**
     * Indexes metadataList with the queue index, relying on setMetadataList building both in the
     * same order.
     */
    val currentMetadata: MediaMetadataCompat?
        get() = if (!QueueUtils.isIndexPlayable(currentIndex, queue)) {
            null
        } else metadataList[currentIndex]

    val currentQueueItem: MediaSessionCompat.QueueItem?
        get() = if (!QueueUtils.isIndexPlayable(currentIndex, queue)) {
            null
        } else queue[currentIndex]

    val queueSize: Int
        get() = queue.size

    private fun setQueue(newQueue: MutableList<MediaSessionCompat.QueueItem>) {
        queue = newQueue
        currentIndex = 0
    }

    fun resetPosition() {
        currentIndex = 0
    }

    private fun updateCurrentIndex(index: Int) {
        // A negative or past-the-end index leaves the position unchanged.
        if (index >= 0 && index < queue.size) {
            currentIndex = index
        }
    }

    /**
     * Returns false when the media ID is not on the queue, and currentIndex stays where it was.
     */
    fun moveToMediaId(mediaId: String): Boolean {
        val index = QueueUtils.getMusicIndexOnQueue(queue, mediaId)
        updateCurrentIndex(index)
        return index >= 0
    }

    /**
     * Example: amount -5 from index 2 clamps to 0. A target that QueueUtils.isIndexPlayable
     * rejects is logged and returns false without moving.
     */
    fun skipToRelative(amount: Int): Boolean {
        var index = currentIndex + amount
        if (index < 0) {
            // skip backwards before the first song will keep you on the first song
            index = 0
        }
        if (!QueueUtils.isIndexPlayable(index, queue)) {
            Logger.error(
                TAG, "Cannot increment queue index by ", amount,
                ". Current=", currentIndex, " queue length=", queue.size
            )
            return false
        }
        currentIndex = index
        return true
    }

    fun setMetadataList(metadataList: List<MediaMetadataCompat>?) {
        // A null or empty list is ignored, so the previous queue, metadata and position stay in
        // place.
        if (metadataList == null || metadataList.isEmpty()) return

        this.metadataList.clear()
        this.metadataList.addAll(metadataList)
        val queue = mutableListOf<MediaSessionCompat.QueueItem>()
        var index = 0
        trackCache.clear()
        for (metadata in metadataList) {
            val id = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
            // If two tracks share a media ID, the cache keeps the later one while both stay in the
            // queue.
            trackCache[id] = CachedTrack(id, metadata)

            // Queue item IDs are 0-based positions in the input list; the third track gets ID 2.
            queue.add(MediaSessionCompat.QueueItem(metadata.description, index.toLong()))
            index++
        }
        queue.let {
            this.setQueue(it)
        }
    }

    fun resetToStart() {
        this.resetPosition()
        this.loadQueueIconUri()
    }

    private fun loadQueueIconUri() {
        val currentQueueItem = this.currentQueueItem?: return
        val mediaId = currentQueueItem.description.mediaId!!
        val metadata: MediaMetadataCompat? = this.getCachedMetadata(mediaId)
        var iconBitmap: Bitmap? = null
        if (metadata != null) {
            iconBitmap = metadata.description.iconBitmap
        }
        if (iconBitmap == null) {
            val artUri = when {
                metadata == null -> null
                metadata.description != null -> metadata.description.iconUri
                else -> null
            }
            if (artUri != null) {
                metadata!!.description.iconUri!!.toString()
            }
        }
    }

    /**
     * Scans linearly and compares media IDs ignoring case, returning the first match or null; the
     * cache lookup in getCachedMetadata is case-sensitive.
     */
    fun findMetadataById(id: String): MediaMetadataCompat? {
        for (metadata in metadataList) {
            val mediaId = metadata.description.mediaId
            if (id.equals(mediaId, ignoreCase = true)) {
                return metadata
            }
        }
        return null
    }

    companion object {
        private val TAG = Logger.makeLogTag(PlayQueueManager::class.java)
    }
}

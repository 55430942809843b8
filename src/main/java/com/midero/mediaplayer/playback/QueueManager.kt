/*
 * Holds the session queue and current position for a media service, rebuilding the queue from the
 * provider's catalog or from search results. It tells the listener about every queue change, index
 * change and metadata result. Replacing the queue resets the position to 0 and reports
 * onQueueChanged, and selections report onCurrentIndexChanged. setQueueFromMediaId, initQueue,
 * skipToFirst and setQueueFromSearch then call updateMetadata, which maps the current item to
 * provider metadata or reports it missing; skipQueuePosition, setCurrentQueueItem and resetQueue
 * do not.
 */
package com.midero.mediaplayer.playback

import android.content.res.Resources
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import com.midero.mediaplayer.model.MusicProvider
import utils.MediaIdCodec
import utils.QueueUtils

/**
 * The service-side play queue, built from the provider's tracks. Queue item i has queue id i.
 */
class QueueManager(
        private val musicProvider: MusicProvider,
        private val resources: Resources,
        private val listener: QueueListener
) {
    private var queue: List<MediaSessionCompat.QueueItem> = emptyList()
    /**
     * Reset to 0 whenever setQueue replaces the queue, even with an empty one.
     */
    private var currentIndex = 0

    interface QueueListener {
        fun onMetadataChanged(metadata: MediaMetadataCompat)

        fun onMetadataMissing()

        fun onQueueChanged(title: String, newQueue: List<MediaSessionCompat.QueueItem>)

        fun onCurrentIndexChanged(queueIndex: Int)
    }

    fun getCurrentMusic(): MediaSessionCompat.QueueItem? =
            if (QueueUtils.isIndexPlayable(currentIndex, queue)) queue[currentIndex] else null

    /**
     * Before the first item it stays on the first; past the last it fails and keeps the position.
     */
    fun skipQueuePosition(amount: Int): Boolean {
        // From index 0, amount -3 gives -3, which is clamped to 0; from index 4, amount 2 gives 6,
        // which is checked as it is.
        var index = currentIndex + amount
        if (index < 0) index = 0
        if (!QueueUtils.isIndexPlayable(index, queue)) return false
        // Moves the position and reports it, but leaves metadata for the caller to refresh.
        setIndex(index)
        return true
    }

    /**
     * Selects the track in the current queue, or makes a queue of the whole catalog when the
     * track is not in it.
     */
    fun setQueueFromMediaId(mediaId: String) {
        // Tries the existing queue first, so picking a track inside the current queue, such as
        // search results, keeps that queue.
        if (!selectInQueue(mediaId)) {
            // The fallback queue has an empty title; if the id is still not found, the position
            // stays at 0.
            setQueue(musicProvider.getMusicList(), "")
            selectInQueue(mediaId)
        }
        updateMetadata()
    }

    fun prepareFromMediaId(mediaId: String) {
        setQueueFromMediaId(mediaId)
    }

    fun initQueue() {
        setQueue(musicProvider.getMusicList(), "")
        updateMetadata()
    }

    fun resetQueue() {
        // Empties the queue without calling updateMetadata, so listeners get onQueueChanged but no
        // metadata callback.
        setQueue(emptyList(), "")
    }

    fun skipToFirst() {
        setIndex(0)
        updateMetadata()
    }

    fun setQueueFromSearch(query: String, extras: Bundle): Boolean {
        // An empty result still replaces the queue; only the return value tells the caller nothing
        // was found.
        val found = musicProvider.searchMusic(query)
        setQueue(found, query)
        updateMetadata()
        return found.isNotEmpty()
    }

    fun setCurrentQueueItem(queueId: Long) {
        // Matches by queue id rather than using it as an index; an unknown id changes nothing.
        val index = queue.indexOfFirst { it.queueId == queueId }
        if (index >= 0) setIndex(index)
    }

    fun updateMetadata() {
        val current = getCurrentMusic()
        // The item's media id goes through MediaIdCodec.extractMusicId before the provider lookup.
        val musicId = current?.description?.mediaId?.let { MediaIdCodec.extractMusicId(it) }
        val metadata = musicId?.let { musicProvider.getMusic(it) }
        // No current item, no media id, or a track the provider lacks all end in
        // onMetadataMissing.
        if (metadata == null) {
            listener.onMetadataMissing()
        } else {
            listener.onMetadataChanged(metadata)
        }
    }

    private fun selectInQueue(mediaId: String): Boolean {
        val index = QueueUtils.getMusicIndexOnQueue(queue, mediaId)
        // A negative index from QueueUtils means the id is not in the queue.
        if (index < 0) return false
        setIndex(index)
        return true
    }

    /**
     * Apart from setQueue, this is the only place currentIndex changes, so every selection is
     * reported.
     */
    private fun setIndex(index: Int) {
        currentIndex = index
        listener.onCurrentIndexChanged(index)
    }

    private fun setQueue(tracks: List<MediaMetadataCompat>, title: String) {
        // Each item's queue id is its position, so ids start again from 0 with every new queue.
        queue = tracks.mapIndexed { i, metadata -> MediaSessionCompat.QueueItem(metadata.description, i.toLong()) }
        currentIndex = 0
        listener.onQueueChanged(title, queue)
    }
}

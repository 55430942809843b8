package com.midero.mediaplayer.model

import android.content.res.Resources
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import utils.MediaIdCodec

/**
 * The tracks the service can play, in list order, with the user's favourites. The catalog is the
 * list last given to updateMusicList.
 */
class MusicProvider {
    private val music = Collections.synchronizedMap(LinkedHashMap<String, MediaMetadataCompat>())
    private val favorites: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap())

    @Volatile
    private var initialized = false

    interface MusicLoadListener {
        fun onMusicCatalogReady(success: Boolean)
    }

    fun isInitialized(): Boolean = initialized

    /**
     * Reports at once whether a catalog has been given.
     */
    fun retrieveMediaAsync(listener: MusicLoadListener?) {
        listener?.onMusicCatalogReady(initialized)
    }

    fun updateMusicList(list: List<MediaMetadataCompat>) {
        synchronized(music) {
            music.clear()
            for (metadata in list) {
                val id = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) ?: continue
                music[id] = metadata
            }
        }
        initialized = true
    }

    fun getMusicList(): List<MediaMetadataCompat> = synchronized(music) { ArrayList(music.values) }

    /**
     * The root holds every track as a playable item; other ids have no children.
     */
    fun getChildren(mediaId: String, resources: Resources): MutableList<MediaBrowserCompat.MediaItem> {
        if (mediaId != MediaIdCodec.getRoot()) return ArrayList()
        return getMusicList().mapTo(ArrayList()) {
            MediaBrowserCompat.MediaItem(it.description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE)
        }
    }

    fun getMusic(musicId: String): MediaMetadataCompat? = music[musicId]

    fun updateMusic(musicId: String, metadata: MediaMetadataCompat) {
        if (music.containsKey(musicId)) {
            music[musicId] = metadata
        }
    }

    /**
     * Tracks whose title or album contains the query, ignoring case.
     */
    fun searchMusic(query: String): List<MediaMetadataCompat> = getMusicList().filter {
        it.getString(MediaMetadataCompat.METADATA_KEY_TITLE)?.contains(query, true) == true ||
                it.getString(MediaMetadataCompat.METADATA_KEY_ALBUM)?.contains(query, true) == true
    }

    fun setFavorite(musicId: String, favorite: Boolean) {
        if (favorite) favorites.add(musicId) else favorites.remove(musicId)
    }

    fun isFavorite(musicId: String): Boolean = favorites.contains(musicId)
}

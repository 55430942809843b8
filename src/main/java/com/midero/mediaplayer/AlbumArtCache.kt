/*
 * Keeps decoded covers in a size-bounded LRU map keyed by URL, each entry holding a big bitmap and
 * an icon bitmap scaled from one download. fetch answers from memory at once on the calling
 * thread. Otherwise it downloads and decodes on a new thread, stores the pair and posts the result
 * or the error to the main looper. The shared object is reached through instance.
 */
package com.midero.mediaplayer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import java.net.URL

/**
 * Album covers by URL, each kept as a big image and a small icon. fetch loads a missing cover off
 * the main thread and reports it on the main thread.
 */
class AlbumArtCache private constructor() {

    /**
     * Capacity is 12 MiB counted in bytes through sizeOf, so least recently used pairs are evicted
     * once their summed byteCount exceeds it.
     */
    private val cache = object : LruCache<String, Array<Bitmap>>(MAX_CACHE_BYTES) {
        override fun sizeOf(key: String, value: Array<Bitmap>): Int =
                value[BIG_INDEX].byteCount + value[ICON_INDEX].byteCount
    }
    private val mainHandler = Handler(Looper.getMainLooper())

    fun getBitmap(artUrl: String): Bitmap? = cache.get(artUrl)?.get(BIG_INDEX)

    fun getIconImage(artUrl: String): Bitmap? = cache.get(artUrl)?.get(ICON_INDEX)

    fun fetch(context: Context, artUrl: String, listener: FetchListener) {
        // A hit calls back right away on the caller's thread, not through mainHandler.
        val cached = cache.get(artUrl)
        if (cached != null) {
            listener.onBitmapLoaded(artUrl, cached[BIG_INDEX], cached[ICON_INDEX])
            return
        }
        if (artUrl.isEmpty()) {
            listener.onError(artUrl, IllegalArgumentException("empty url"))
            return
        }
        // Each miss starts its own thread, so two fetches of one URL before the first finishes
        // both download it.
        Thread {
            try {
                val source = URL(artUrl).openStream().use { BitmapFactory.decodeStream(it) }
                        ?: throw IllegalStateException("not an image: $artUrl")
                // big and icon can be the very source object when it already fits.
                val big = scale(source, MAX_ART_SIZE)
                val icon = scale(source, MAX_ICON_SIZE)
                // LruCache synchronizes put and get, so the worker thread can store here while the
                // main thread reads.
                cache.put(artUrl, arrayOf(big, icon))
                mainHandler.post { listener.onBitmapLoaded(artUrl, big, icon) }
            } catch (e: Exception) {
                // Any failure, including a body that does not decode as an image, reaches onError
                // on the main thread.
                mainHandler.post { listener.onError(artUrl, e) }
            }
        }.start()
    }

    private fun scale(src: Bitmap, maxSize: Int): Bitmap {
        // Fits the longer side to maxSize: a 1600x1200 image gives 0.5 at 800, so 800x600, and
        // 0.08 at 128, so 128x96.
        val factor = Math.min(maxSize.toFloat() / src.width, maxSize.toFloat() / src.height)
        // Never upscales; an image already within maxSize is returned unchanged.
        if (factor >= 1f) return src
        return Bitmap.createScaledBitmap(src, (src.width * factor).toInt().coerceAtLeast(1),
                (src.height * factor).toInt().coerceAtLeast(1), false)
    }

    abstract class FetchListener {
        abstract fun onBitmapLoaded(artUrl: String, bigImage: Bitmap, iconImage: Bitmap)

        /**
         * Errors are ignored unless a subclass overrides this.
         */
        open fun onError(artUrl: String, e: Exception) {}
    }

    companion object {
        private const val MAX_ART_SIZE = 800
        private const val MAX_ICON_SIZE = 128
        private const val MAX_CACHE_BYTES = 12 * 1024 * 1024
        private const val BIG_INDEX = 0
        private const val ICON_INDEX = 1

        val instance: AlbumArtCache by lazy { AlbumArtCache() }
    }
}

package com.midero.mediaplayer.model

/**
 * The metadata key under which a track keeps the URL of its audio source.
 */
object MusicProviderSource {
    const val CUSTOM_METADATA_TRACK_SOURCE = "__SOURCE__"
}

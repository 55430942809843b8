package com.midero.mediaplayer.model

import android.support.v4.media.MediaMetadataCompat

/**
 * A queued track's metadata, kept under its media id.
 */
class CachedTrack(val id: String?, val metadata: MediaMetadataCompat)

package media

import android.support.v4.media.session.MediaSessionCompat

/**
 * The player's media session token, for screens that show the floating player.
 */
class MediaSessionTokenEvent(val token: MediaSessionCompat.Token?)

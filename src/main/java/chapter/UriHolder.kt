/*
 * Wraps a possibly null Uri so it can be passed around as one object.
 */
package chapter

import android.net.Uri

class UriHolder(val uri: Uri?)

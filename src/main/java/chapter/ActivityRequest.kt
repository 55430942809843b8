/*
 * Bundles a request code, defaulting to 0, with a private payload and optional extras in one
 * object.
 */
package chapter

import android.os.Bundle

class ActivityRequest(val requestCode: Int = 0, private val data: Any? = null, val extras: Bundle? = null){

}

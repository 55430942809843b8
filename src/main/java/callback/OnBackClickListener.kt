/*
 * Single-method listener interface; onBack carries no arguments and returns nothing.
 */
package callback

interface OnBackClickListener {
    fun onBack()
}

/*
 * Immutable wrapper around one Boolean flag, false unless given.
 */
package settlement

class FlagHolder(
    val flag: Boolean = false,
)

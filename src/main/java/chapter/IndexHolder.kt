/*
 * Carries an integer index, which is the only property this holder exposes.
 */
package chapter

class IndexHolder(type: Int, val index: Int)

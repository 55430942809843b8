/*
 * Wraps a single non-null word string so it can be passed around as one object.
 */
package chapter

class WordHolder(val word: String){
}

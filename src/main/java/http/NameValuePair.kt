/*
 * Generic pair of a name and a value; as a data class, two pairs are equal when both parts are
 * equal.
 */
package http

data class NameValuePair<K, V>(val name: K, val value: V)

/*
 * Holds a page number that defaults to -1 when none is given; it is the only exposed property.
 */
package chapter

class PagePosition(type: Int, val page: Int = -1)

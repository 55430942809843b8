/*
 * Pairs a catalog entry with an integer type; both are mutable.
 */
package com.midero.homeschool.studytool.model

class CCDirAdapterBean(var type: Int, var catalog: CCCatalogBean) {
}

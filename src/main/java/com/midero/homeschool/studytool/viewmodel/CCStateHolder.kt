/*
 * Holds a filter set that is updated in place, filter data that may be null, and a catalog that
 * must be assigned before it is read.
 */
package com.midero.homeschool.studytool.viewmodel

import com.midero.homeschool.studytool.model.CCCatalogBean
import com.midero.homeschool.studytool.model.CCFilterData
import com.midero.homeschool.studytool.model.CCFilterSetData

class CCStateHolder {
    val filterSet = CCFilterSetData()
    var filterData : CCFilterData?=null

    lateinit var selCatalog : CCCatalogBean
}

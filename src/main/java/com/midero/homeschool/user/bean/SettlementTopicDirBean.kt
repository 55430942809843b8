/*
 * Holds one named, selectable entry tied to a sales pack and a catalog. Setting catalogBean adds
 * its price to totalPrice rather than replacing earlier amounts.
 */
package com.midero.homeschool.user.bean

class SettlementTopicDirBean {

    var totalPrice = 0

    var name: String? = null

    var salesPacksBean: SettlementOnlineBookBean.SalesPacksBean? = null

    var catalogBean: SettlementOnlineBookBean.CatalogBean? = null
        set(value) {
            field = value
            totalPrice += value?.price ?: 0
        }

    var isSelected = false
}

/*
 * Groups a catalog entry with its child entries and keeps a running total price. Setting
 * catalogBean or appending a child adds that price, and no code path subtracts it.
 */
package com.midero.homeschool.user.bean

class SettlementBookDirBean {

    @set:Synchronized
    var catalogBean: SettlementOnlineBookBean.CatalogBean? = null
        set(value) {
            field = value
            totalPrice += value?.price ?: 0
        }

    /**
     * catalogBean 及其子目录的总价
     */
    var totalPrice = 0

    val childList = mutableListOf<SettlementOnlineBookBean.CatalogBean>()

    @Synchronized
    fun addChildList(bean: SettlementOnlineBookBean.CatalogBean) {
        childList += bean
        totalPrice += bean.price
    }
}

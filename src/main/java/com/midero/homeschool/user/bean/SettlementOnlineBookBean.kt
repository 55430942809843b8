/*
 * Models a book offered for sale, parsed from JSON, whose sales packs each hold catalog entries
 * that the user can select. selectAll and unselectAll set the flag on every pack and on every
 * catalog within it. A pack's derived prices then add up its leaf catalogs, except when saleStyle
 * is 1 (whole-library sale), where the fixed fTotalPrice applies. Several members are
 * synchronized, but a book and each of its packs lock on separate objects.
 */
package com.midero.homeschool.user.bean

import com.google.gson.annotations.SerializedName
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.toJsonString
import java.util.ArrayList

class SettlementOnlineBookBean {

    @SerializedName("basicInfo")
    var basicInfo: BasicInfoBean? = null

    @SerializedName("salesPacks")
    var salesPacks: ArrayList<SalesPacksBean>? = null

    @SerializedName("_id")
    var id: String? = null

    /**
     * Holds the book's lock while each pack's selectAllCatalog also takes that pack's own lock.
     */
    @Synchronized
    fun selectAll() {
        salesPacks?.apply {
            if (size > 0) {
                forEach {
                    it.isSelected = true
                    it.selectAllCatalog(true)
                }
            }
        }
    }

    @Synchronized
    fun unselectAll() {
        salesPacks?.apply {
            if (size > 0) {
                forEach {
                    it.isSelected = false
                    it.selectAllCatalog(false)
                }
            }
        }
    }

    class BasicInfoBean {

        @SerializedName("title")
        var title: String? = null
    }

    class SalesPacksBean {

        @set:Synchronized
        @SerializedName("isSelected")
        var isSelected: Boolean = false

        /**
         * 套餐名
         */
        @SerializedName("name")
        var name: String? = null

        /**
         * 1表示全库购买
         */
        @SerializedName("saleStyle")
        var saleStyle = 0

        @SerializedName("type")
        var type = 0

        @SerializedName("totalPrice")
        var fTotalPrice = 0

        @SerializedName("catalogs")
        var catalogs: ArrayList<CatalogBean>? = null

        /**
         * saleStyle 1 marks a whole-library purchase, whose price comes from fTotalPrice rather
         * than from the catalogs.
         */
        fun isOverallSale(): Boolean {
            return 1 == saleStyle
        }

        /**
         * Only leaf catalogs add to the sum. Example: leaves priced 100 and 200 plus a non-leaf
         * priced 50 give 300. Outside an overall sale, catalogs must not be null, or the !!
         * throws.
         */
        val totalPrice: Int
            get() {
                return if (isOverallSale()) {
                    fTotalPrice
                } else {
                    catalogs!!.sumBy {
                        if (it.isLeaf) {
                            it.price
                        } else {
                            0
                        }
                    }
                }
            }

        /**
         * Unlike selectedLevel1Count, this throws when catalogs is null instead of returning 0.
         */
        val level1Count: Int
            get() {
                return catalogs!!.filter { 1 == it.level }.size
            }

        val selectedLevel1Count: Int
            get() {
                if (!hasCatalogs()) {
                    return 0
                }

                return catalogs!!.filter { 1 == it.level && it.isSelected }.size
            }

        /**
         * Like totalPrice, but counts only selected leaves; an overall sale returns fTotalPrice
         * whatever is selected.
         */
        val selectedCatalogPrice: Int
            get() {
                if (isOverallSale()) {
                    // 全库购买
                    return fTotalPrice
                } else {
                    return catalogs!!.sumBy {
                        if (it.isSelected && it.isLeaf) {
                            it.price
                        } else {
                            0
                        }
                    }
                }
            }

        /**
         * Builds a new list on each call, so changes to it leave catalogs untouched; catalogs must
         * not be null.
         */
        @get:Synchronized
        val selectedCatalogList: ArrayList<CatalogBean>
            get() {
                val list = ArrayList<CatalogBean>()
                catalogs!!.forEach {
                    if (it.isSelected && it.isLeaf) {
                        list += it
                    }
                }

                return list
            }

        /**
         * False for both a null list and an empty one.
         */
        fun hasCatalogs(): Boolean {
            return catalogs?.run { this@run.size > 0 } ?: false
        }

        /**
         * 全选或全不选目录
         */
        @Synchronized
        fun selectAllCatalog(select: Boolean) {
            if (hasCatalogs()) {
                catalogs!!.forEach {
                    it.isSelected = select
                }
            }
        }

        /**
         * Round-trips the pack through JSON with JsonHelper, so the copy gets freshly built
         * catalog objects; the !! throws if parsing yields null.
         */
        fun deepCopy(): SalesPacksBean {
            return JsonHelper.fromJsonString(
                SalesPacksBean::class.java,
                this.toJsonString()
            )!!
        }
    }

    class CatalogBean {

        @SerializedName("id")
        var id: String? = null

        /**
         * 是否是叶子目录
         */
        @SerializedName("isLeaf")
        var isLeaf = false

        /**
         * 被选中
         */
        @SerializedName("isSelected")
        var isSelected = false

        /**
         * 目录级别, 1表示一级目录
         */
        @SerializedName("level")
        var level = 0

        /**
         * 价格
         */
        @SerializedName("price")
        var price = 0

        @SerializedName("online")
        var online = 0

        @SerializedName("name")
        var name: String? = null

        /**
         * 一级目录的序号
         */
        @SerializedName("serialLvl1")
        var serialLvl1 = 0

        /**
         * 是否已经购买
         */
        @SerializedName("bought")
        var bought = false

        fun deepCopy(): CatalogBean {
            return JsonHelper.fromJsonString(
                CatalogBean::class.java,
                this.toJsonString()
            )!!
        }

        /**
         * Two CatalogBeans count as equal when their ids match, whatever their selection or price,
         * so list operations such as contains and remove match by id. Two null ids also count as
         * equal.
         */
        override fun equals(other: Any?): Boolean {
            if (other is CatalogBean) {
                return id == other.id
            }

            // Any other type falls back to Any's identity check.
            return super.equals(other)
        }
    }


}

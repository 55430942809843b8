/*
 * Holds the pricing data for one product purchase as parsed from JSON by Gson, and works out how
 * many coins the buyer pays. calculatePayCoins asks canUseCoupon whether the attached coupon is
 * selected, and subtracts preferentialPrice only in that case. The nested classes describe sales
 * packs, the catalog ids inside them, and a membership offer.
 */
package com.midero.homeschool.user.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.midero.homeschool.coupon.bean.Coupon
import com.midero.homeschool.main.bean.OnlineBookBean
import java.util.ArrayList

@Keep
class ProductPayInfoBean {

    /**
     * 商品
     */
    @SerializedName("product")
    var product: OnlineBookBean? = null

    /**
     * 总价
     */
    @SerializedName("totalPrice")
    var totalPrice: Int = 0

    /**
     * 优惠券
     */
    @SerializedName("cardBag")
    var cardBag: Coupon.CouponInfo? = null

    /**
     * 优惠价
     */
    @SerializedName("preferentialPrice")
    var preferentialPrice: Int = 0

    /**
     *
     * 错题本
     */
    @SerializedName("mistakeMembershipPreferential")
    var mistakeMembershipPreferential: MistakeMembershipPreferential? = null

    /**
     *
     * 套餐
     */
    @SerializedName("salesPacks")
    var salesPacks: ArrayList<SalePack>? = null

    @SerializedName("mistakeMembershipExpDays")
    var mistakeMembershipExpDays = 0

    /**
     * True only when cardBag is present and marked selected; a null cardBag counts as no coupon.
     */
    fun canUseCoupon(): Boolean {
        cardBag?.also {
            if (it.isSelected) {
                return true
            }
        }

        return false
    }

    /**
     * 购买时支付的金币
     */
    fun calculatePayCoins(): Int {
        // The result never goes below zero. Example: totalPrice 500 and preferentialPrice 700 with
        // the coupon selected gives 0, not -200; without the coupon it gives 500.
        return if(canUseCoupon()) {
            (totalPrice - preferentialPrice).coerceAtLeast(0)
        } else {
            totalPrice.coerceAtLeast(0)
        }
    }

    class SalePack() {
        @SerializedName("name")
        var name: String? = null

        @SerializedName("detailName")
        var detailName: String? = null

        @SerializedName("salesPackType")
        var salesPackType: String? = null

        @SerializedName("catalogIds")
        var catalogIds: ArrayList<Catalog>? = null

        @SerializedName("totalPrice")
        var totalPrice: Int = 0
    }

    class Catalog {
        @SerializedName("id")
        var id: String? = null
    }

    /**
     * Carries its own price, months and enabled flag; calculatePayCoins does not add this price.
     */
    class MistakeMembershipPreferential {
        @SerializedName("price")
        var price: Int = 0
        @SerializedName("months")
        var months: Int = 0
        @SerializedName("enabled")
        var enabled: Boolean = false
    }
}

package events

import com.midero.homeschool.coupon.bean.Coupon

/**
 * The coupon at position was chosen.
 */
class SelectCouponMessage(val coupon: Coupon.CouponInfo?, val position: Int)

package events

/**
 * No coupon is to be used.
 */
class CouponSelectionEvent

package events

/**
 * A payment method was picked; index is its PaymentMethodBean id.
 */
class PaymentMethodEvent(val index: Int)

package events

/**
 * A sale pack was selected or unselected.
 */
class SalePackToggleEvent

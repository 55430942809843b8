package events

/**
 * The catalog at position was selected or unselected.
 */
class SettlementDirChooseEvent(val position: Int)

package events

/**
 * The topic catalog at position was selected or unselected.
 */
class SettlementTopicDirChooseEvent(val position: Int)

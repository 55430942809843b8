package events

/**
 * The catalog choice of a sale pack was confirmed.
 */
class SettlementDirChooseDoneEvent

package settlement

/**
 * A board page the view model closes once a choice is made on it.
 */
interface SettlementLoader {
    fun close()
}

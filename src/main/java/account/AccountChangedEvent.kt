package account

/**
 * The signed-in account changed; open web pages are sent the app's data again.
 */
class AccountChangedEvent

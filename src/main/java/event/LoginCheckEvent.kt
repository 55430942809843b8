/*
 * Event object whose needLogin flag tells receivers whether a login is required.
 */
package event

class LoginCheckEvent(val needLogin: Boolean)

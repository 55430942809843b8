/*
 * Event with no fields; its type alone carries the message to receivers.
 */
package event

class UserLoginOutEvent

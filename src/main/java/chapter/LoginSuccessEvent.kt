/*
 * An empty marker class with no fields; receivers tell it apart only by type.
 */
package chapter

class LoginSuccessEvent

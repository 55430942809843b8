/*
 * An empty marker class: only its type carries meaning, no data.
 */
package chapter

class LoginEvent

/*
 * Login result event that holds a code; msg is not kept.
 */
package com.midero.homeschool.user.event

class LoginComplete(val code: Int, msg: String = "") {
    companion object
}

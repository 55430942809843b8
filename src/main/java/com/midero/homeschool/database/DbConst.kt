/*
 * Declares an empty class whose only member is an empty companion object.
 */
package com.midero.homeschool.database

class DbConst {
    companion object
}

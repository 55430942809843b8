/*
 * Declares an empty class that has only an empty companion object.
 */
package com.midero.homeschool.main.ui

class WrongBookTheme {
    companion object
}

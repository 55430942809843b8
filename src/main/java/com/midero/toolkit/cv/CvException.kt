/*
 * Error raised by the cv value types, for example by Range on a wrong-sized array.
 */
package com.midero.toolkit.cv

class CvException(message: String): Exception(message) {
    companion object
}

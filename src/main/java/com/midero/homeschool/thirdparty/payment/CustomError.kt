/*
 * Declares a class that only it can construct, with nothing in it but an empty companion object.
 */
package com.midero.homeschool.thirdparty.payment

class CustomError private constructor() {

    companion object
}

/*
 * Reads the next string from a Parcel, giving "" where it holds null.
 */
package com.midero.toolkit.util

import android.os.Parcel

fun Parcel.readStringOrEmpty(): String = readString()?: ""

package com.midero.homeschool.util

import androidx.recyclerview.widget.DefaultItemAnimator

/**
 * Item changes are drawn in place, without the cross-fade that makes a rebound row flash.
 */
class NoFalshItemAnimator : DefaultItemAnimator() {
    init {
        supportsChangeAnimations = false
    }
}

/*
 * Processing modes; in BW, ProcessorViewModel.pickColor skips sampling and returns white.
 */
package com.midero.homeschool.imageprocess.viewmodel

enum class ProcessMode {
    GRAYSCALE, BW, COLOR
}

package com.midero.homeschool.mediaplayer.view

/**
 * Small: the player keeps its place in the page. Full: the player covers the screen.
 */
enum class AliyunScreenMode {
    Small, Full
}

/*
 * Declares an adapter class with an empty companion object and no behavior.
 */
package com.midero.homeschool.mediaplayer.view.sectionlist

class SectionedRecyclerViewAdapter {
    companion object {

    }
}

/*
 * Declares an abstract base that holds only a two-value hide-type enum.
 */
package com.midero.homeschool.mediaplayer.view.interfaces

abstract class ViewAction {

  enum class HideType {
    Normal, End
  }

}

package com.midero.homeschool

import android.view.View

/**
 * A string resource read from the view's resources on first use.
 */
fun View.bindViewString(res: Int): Lazy<String> = lazy { resources.getString(res) }

/*
 * Lazy fragment lookups; bindView searches rootView, which must exist at first access.
 */
package com.midero.homeschool

import android.view.View

fun BaseFragment.bindString(res: Int): Lazy<String> = lazy { resources.getString(res) }

fun <T : View> BaseFragment.bindView(res: Int): Lazy<T> = lazy { rootView.findViewById<T>(res) }

package com.midero.homeschool.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import com.midero.toolkit.view.BaseRecyclerView

/**
 * The app's list view: a vertical list until a caller sets another layout manager.
 */
class AdmireListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    BaseRecyclerView(context, attrs, defStyle) {
    init {
        layoutManager = LinearLayoutManager(context)
    }
}

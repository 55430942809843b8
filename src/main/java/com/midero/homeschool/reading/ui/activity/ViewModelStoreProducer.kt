/*
 * Supplies the activity's ViewModelStore lazily as a function object, pairing with
 * ViewModelFactoryProducer.
 */
package com.midero.homeschool.reading.ui.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProducer(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}

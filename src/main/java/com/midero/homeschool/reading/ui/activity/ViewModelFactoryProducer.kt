/*
 * Supplies the activity's default ViewModel factory lazily, as a function object for view model
 * lookups.
 */
package com.midero.homeschool.reading.ui.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProducer(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}

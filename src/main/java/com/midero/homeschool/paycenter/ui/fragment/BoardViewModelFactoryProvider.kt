/*
 * Hands a fragment its host activity's default ViewModel factory, so board view models are created
 * at activity scope.
 */
package com.midero.homeschool.paycenter.ui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class BoardViewModelFactoryProvider(private val fragment: Fragment) : () -> ViewModelProvider.Factory {

    override operator fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
}

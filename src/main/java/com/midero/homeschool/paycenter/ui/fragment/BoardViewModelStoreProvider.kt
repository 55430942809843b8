/*
 * Hands a fragment its host activity's ViewModel store, so board view models are shared across
 * fragments.
 */
package com.midero.homeschool.paycenter.ui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class BoardViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {

    override operator fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}

/*
 * Parent-lock screen that shows a prompt to bind a phone. createContentView inflates the layout,
 * and onDelayedLayout then sets the header title and sends taps on the bind-phone text to
 * ParentLockBindPhoneActivity.navigateToBindPhone.
 */
package com.midero.homeschool.user.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.binding.ParentLockBindPhoneBinding
import com.midero.homeschool.BaseFragment
import com.midero.homeschool.R
import com.midero.homeschool.user.ui.activity.ParentLockBindPhoneActivity
import com.midero.homeschool.user.viewmodel.ParentLockViewModel
import com.midero.homeschool.view.HeadBarView
import com.midero.toolkit.util.ViewClickHelper

/**
 *    desc   : 家长锁绑定手机页面
 */
class ParentLockBindPhoneFragment : BaseFragment() {

    lateinit var binding: ParentLockBindPhoneBinding

    private val viewModel: ParentLockViewModel by activityViewModels()
    /**
     * Looked up lazily by id inside the binding root, so the first read must come after
     * createContentView has assigned binding.
     */
    val titleView: HeadBarView
            by lazy { binding.root.findViewById(R.id.defineHeadBarView) }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ParentLockBindPhoneBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDelayedLayout() {
        super.onDelayedLayout()
        titleView.titleView.text = getString(R.string.parent_lock)
        // Throttled so that rapid repeated taps do not start the bind-phone flow several times.
        ViewClickHelper.throttleClick(binding.bindPhoneText) {
            ParentLockBindPhoneActivity.navigateToBindPhone()
        }
    }

}

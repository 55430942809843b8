/*
 * Screen where the user types a code into one input and submits it through the view model. The
 * confirm button is enabled only while the input holds exactly 16 characters, and this is
 * rechecked after every edit. A click passes the activity and the current text to
 * getStudyCardDiscount.
 */
package com.midero.homeschool.bluetoothpen.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.activity.viewModels

import app.binding.VipCodeBinding

import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.user.viewmodel.VipCodeViewModel
import com.midero.homeschool.util.ActivityStack

class VipCodeActivity() : BaseActivity() {

    companion object {
        /**
         * Opens this screen through ActivityStack from the given activity, with no extras
         * attached.
         */
        fun start(activity: BaseActivity) {
            ActivityStack.startActivity(activity, VipCodeActivity::class.java)
        }
    }

    private val viewModel: VipCodeViewModel by viewModels()
    val vBinding: VipCodeBinding by lazy { VipCodeBinding.inflate(layoutInflater) }

    private fun init() {

        vBinding.codeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The length is read from the field rather than from s, and a null text compares
            // unequal to 16. Any other length, including an empty field, therefore disables the
            // button.
            override fun afterTextChanged(s: Editable?) {
                // A VIP code is exactly 16 characters long
                vBinding.okText.isEnabled = vBinding.codeInput.text?.length == 16
            }
        })

        vBinding.okText.setOnClickListener { view: View ->
            viewModel.getStudyCardDiscount(this, vBinding.codeInput.text.toString())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(vBinding.root)
        updateTitle(getString(R.string.vip_code))
        init()
    }
}

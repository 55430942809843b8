/*
 * Lets the user choose which paragraphs of the current recite text to practise. It reads the
 * title, author and paragraph texts from ReciteViewModel.SHARE and, on confirm, writes the sorted
 * chosen indexes back there before opening ReciteMainActivity. The selection is kept in
 * selectedIndexes, updated both by the per-item check callback and by the select-all checkbox.
 * userTouched gates the checkbox listener so that setting isChecked from code does not rerun the
 * select-all logic. parts must be filled before the adapter is created.
 */
package com.midero.homeschool.recite.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.MotionEvent

import androidx.recyclerview.widget.DefaultItemAnimator

import app.recite.list.PartAdapter
import app.binding.PartSelectBinding

import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.recite.model.PartBean
import com.midero.homeschool.recite.viewmodel.ReciteViewModel
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.setStatusBarColor

class PartSelectActivity : BaseActivity() {
    companion object {
        /**
         * The bundle is empty and the caller is kept; all input comes from ReciteViewModel.SHARE.
         */
        fun start(activity: BaseActivity) {
            val params = Bundle()
            ActivityStack.startActivity(activity, PartSelectActivity::class.java, params, -1, finishSelf = false)
        }
    }

    val binding: PartSelectBinding by lazy { PartSelectBinding.inflate(layoutInflater) }
    /**
     * Holds one PartBean per entry of contents, so a list position equals a paragraph index.
     */
    private val parts: ArrayList<PartBean> = arrayListOf()
    private var partAdapter: PartAdapter? = null
    /**
     * Holds paragraph indexes in the order they were ticked; they are sorted only on confirm.
     */
    private val selectedIndexes: ArrayList<Int> = arrayListOf()
    // Set only once the user touches the "select all" box, so programmatic changes are ignored
    private var userTouched: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        updateTitle("选择背诵段落")
        setStatusBarColor(Color.parseColor("#FFFCF6"))
        headBarView?.setBackgroundColor(0)

        // loadParts must run first so replaceItems in initAdapter receives the filled list.
        loadParts()
        initAdapter()

        binding.cbAll.setOnCheckedChangeListener { _, b ->
            if (!userTouched) {
                return@setOnCheckedChangeListener
            }
            partAdapter?.selectAll(b)
            if (b) {
                selectedIndexes.clear()
                val size = ReciteViewModel.SHARE.reciteBean?.contents?.size ?: 0
                // The guard is needed because the do-while adds index 0 even when size is 0. A
                // size of 3 yields [0, 1, 2].
                if (size > 0) {
                    var counter = 0
                    do {
                        selectedIndexes.add(counter++)
                    } while (counter < size)
                }
                // The item count equals the contents size, because parts is built one-to-one from
                // contents.
                showSelectedCount(partAdapter?.itemCount ?: 0)
                binding.tvOk.isEnabled = true
            } else {
                binding.tvSelect.visibility = View.GONE
                selectedIndexes.clear()
                binding.tvOk.isEnabled = false
            }
        }
        // Returning false leaves the touch unconsumed, so the checkbox still toggles on the click
        // that follows ACTION_UP. By then the flag is already set.
        binding.cbAll.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                userTouched = true
            }
            false
        }

        binding.tvOk.setOnClickListener {
            ReciteViewModel.SHARE.partList.clear()
            // Sorting puts paragraphs in text order whatever order they were ticked in.
            selectedIndexes.sort()
            ReciteViewModel.SHARE.partList.addAll(selectedIndexes)
            ReciteViewModel.SHARE.reciteBean?.evaluate?.paragraph=selectedIndexes
            ReciteMainActivity.start(this)
            // The screen is closed after launching the main recite screen.
            finish()
        }

    }

    private fun initAdapter() {
        if (partAdapter == null) {
            partAdapter = PartAdapter(this)
            partAdapter!!.replaceItems(parts)
            partAdapter?.setOptListener(object : PartAdapter.OnPartCheckListener {
                // Unticking clears userTouched before unchecking cbAll, so the checkbox listener
                // returns early instead of deselecting every other item.
                override fun onItemChecked(index: Int, checked: Boolean) {
                    if (checked) {
                        selectedIndexes.add(index)
                    } else {
                        // This removes by value: for an ArrayList<Int>, Kotlin's remove takes the
                        // element, not the position.
                        selectedIndexes.remove(index)
                        userTouched = false
                        binding.cbAll.isChecked = false

                    }
                    val selectedSize = selectedIndexes.size
                    if (selectedSize > 0) {
                        val count = partAdapter?.itemCount ?: 0
                        // Ticking every item one by one checks the box as well. If userTouched is
                        // still true, the box's listener also rebuilds selectedIndexes as 0 to
                        // size-1.
                        if (selectedSize == count) {
                            binding.cbAll.isChecked = true
                            partAdapter?.selectAll(true)

                        }
                        binding.tvOk.isEnabled = true
                        showSelectedCount(selectedSize)
                    } else {
                        // With nothing selected, the count label is hidden and confirm is
                        // disabled.
                        binding.tvSelect.visibility = View.GONE
                        binding.tvOk.isEnabled = false
                    }
                }
            })

            binding.lvContent.setHasFixedSize(true)
            binding.lvContent.itemAnimator = DefaultItemAnimator()
            binding.lvContent.adapter = partAdapter
        } else {
            // This branch runs only if initAdapter is called again after the adapter exists.
            partAdapter!!.notifyDataSetChanged()
        }
    }

    private fun loadParts() {
        binding.tvTitle.text = ReciteViewModel.SHARE.reciteBean?.title
        binding.tvAuthor.text = ReciteViewModel.SHARE.reciteBean?.author
        // Null contents or a null reciteBean leaves parts empty and the list blank.
        ReciteViewModel.SHARE.reciteBean?.contents?.let {
            it.forEach { p ->
                PartBean().apply {
                    content = p
                    parts.add(this)
                }
            }
        }
    }

    private fun showSelectedCount(count: Int) {
        binding.tvSelect.visibility = View.VISIBLE
        val str = String.format(getString(R.string.part_select_str), count)
        val span = SpannableStringBuilder(str)
        val fcs = ForegroundColorSpan(Color.parseColor("#F49F45"))
        // The colour covers character 2 up to, but not including, the last character. For example,
        // a formatted string of length 8 colours characters 2 through 6.
        span.setSpan(fcs, 2, str.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.tvSelect.text = span
    }

}

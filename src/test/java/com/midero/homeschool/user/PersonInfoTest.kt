package com.midero.homeschool.user

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.midero.homeschool.TestServer
import com.midero.homeschool.user.ui.activity.PersonInfoActivity
import com.midero.homeschool.waitUntil
import net.yiqijiao.zxb.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import preference.PreferenceHelper

/** Taps the row showing [text] in the option dialog (SelectDialogView) [activity] shows. */
fun pickOption(activity: FragmentActivity, text: String) {
    waitUntil { activity.supportFragmentManager.fragments.any { it is DialogFragment && it.dialog?.isShowing == true } }
    val dialog = activity.supportFragmentManager.fragments.last { it is DialogFragment } as DialogFragment
    fun find(v: View): View? = when {
        v is TextView && v.text?.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }
    var row: View = find(dialog.dialog!!.window!!.decorView) ?: error("no option $text")
    while (row.parent !is RecyclerView) row = row.parent as View
    row.performClick()
}

/*
 * Opens five dialogs over the main screen, saves the activity's state, builds a new activity from
 * that state, and checks that the restored screen holds no dialog fragment at all.
 */
package com.midero.homeschool

import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.test.platform.app.InstrumentationRegistry
import com.midero.homeschool.main.ui.fragment.UpdateFlowFragment
import com.midero.homeschool.reading.ui.fragment.ReadCompleteDialogFragment
import com.midero.homeschool.user.SelectDialogHelper
import com.midero.homeschool.user.viewmodel.ParentLockViewModel
import com.midero.homeschool.util.PhotoChoiceUtil
import com.midero.homeschool.view.SelectDialogView
import com.midero.toolkit.view.BaseRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Dialogs that hold their caller's settings only in fields, as the system brings a screen back after a rotation. */
@RunWith(RobolectricTestRunner::class)
class DialogRestoreTest {
    @Test
    fun dialogsRestoredWithoutTheirCallerCloseInsteadOfCrashing() {
        val screen = launchApp()
        UpdateFlowFragment.show(screen) {}
        ParentLockViewModel.showParentLockDialog(screen) {}
        PhotoChoiceUtil().showChooser(screen)
        SelectDialogHelper.showGradeDialog(screen, 3, object : SelectDialogView.SelectListener {
            override fun onOptionsSelected(options: java.util.ArrayList<BaseRecyclerView.ValueHolder<String, Boolean>>) {}
            override fun onOptionSelected(option: BaseRecyclerView.ValueHolder<String, Boolean>?) {}
        })
        ReadCompleteDialogFragment.show(screen, "t", "m", "ok", "no", { _, _ -> }, null)
        // Idling the main looper lets the queued fragment transactions commit before the count.
        shadowOf(Looper.getMainLooper()).idle()
        // Five, one showing dialog fragment for each of the five show calls above.
        assertEquals(5, screen.supportFragmentManager.fragments.count { it is DialogFragment && it.dialog?.isShowing == true })

        val state = Bundle()
        // Fills the bundle as the system does before recreating a screen, including the saved
        // fragment state.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen, state)
        // setup(state) passes the bundle into onCreate, so the fragment manager recreates the
        // saved dialog fragments.
        val restored = Robolectric.buildActivity(screen.javaClass, screen.intent).setup(state).get()
        shadowOf(Looper.getMainLooper()).idle()
        // Checks for no dialog fragments at all, not just none showing: each recreated dialog must
        // have removed itself.
        assertTrue(restored.supportFragmentManager.fragments.none { it is DialogFragment })
    }
}

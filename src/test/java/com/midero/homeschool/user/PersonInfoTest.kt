/*
 * Robolectric tests of the personal-info page. Each test logs a fresh phone number in against the
 * local test server and opens the page from the main screen. It then edits one field through the
 * UI and checks both the server's stored user and what the app shows or keeps. pickOption is
 * shared with other test files: it searches every showing DialogFragment's view tree for a row's
 * text and clicks the list item that holds it. setUp and tearDown both log out.
 */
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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import preference.PreferenceHelper

/** Taps the row showing [text] in the option dialog (SelectDialogView) [activity] shows, once its rows are laid out. */
fun pickOption(activity: FragmentActivity, text: String) {
    // Depth-first search that returns the first TextView whose text equals [text] exactly,
    // visiting children in index order; any other leaf yields null.
    fun find(v: View): View? = when {
        v is TextView && v.text?.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }
    var found: View? = null
    // The search is re-run on each poll because the dialog may not be showing yet when this is
    // called; only showing dialogs are searched, so a dismissed one still held by the fragment
    // manager is skipped.
    waitUntil {
        found = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>()
            .filter { it.dialog?.isShowing == true }.firstNotNullOfOrNull { find(it.dialog!!.window!!.decorView) }
        found != null
    }
    // Climbs from the matched label to the item view whose direct parent is the RecyclerView,
    // since the item and not the label is clicked; the text must lie inside a RecyclerView for
    // this loop to end there.
    var row: View = found!!
    while (row.parent !is RecyclerView) row = row.parent as View
    row.performClick()
}

@RunWith(RobolectricTestRunner::class)
class PersonInfoTest {
    @Before
    fun setUp() {
        TestServer.start()
        // Each test starts as a guest, whatever session the test before it left.
        logOutQuietly()
    }

    @After
    fun tearDown() = logOutQuietly()

    private fun openPersonInfo(phone: String): PersonInfoActivity {
        val main = loggedInMain(phone)
        // The row is clicked only once it is shown and has a listener; a click before the listener
        // is set would start nothing, and nextAppActivity would find no new screen.
        waitUntil { main.findViewById<View>(R.id.personInfoView)?.let { it.isShown && it.hasOnClickListeners() } == true }
        main.findViewById<View>(R.id.personInfoView).performClick()
        return nextAppActivity()
    }

    @Test
    fun renameIsSavedOnServerAndShown() {
        val phone = newPhone()
        val page = openPersonInfo(phone)
        waitUntil { page.findViewById<View>(R.id.rl_name).hasOnClickListeners() }
        page.findViewById<View>(R.id.rl_name).performClick()
        waitUntil { page.findViewById<View>(R.id.etName)?.isShown == true }
        // a name the server refuses closes the loading dialog and keeps the page
        page.findViewById<EditText>(R.id.etName).setText("小明同学".repeat(5))
        // Clears earlier toasts so that showedToast below can only match a toast raised by this
        // save.
        ShadowToast.reset()
        page.findViewById<View>(R.id.tvOk).performClick()
        // Waits for both the error toast and the loading dialog closing again, so the assertion
        // below sees the page after the failed save has settled.
        waitUntil { ShadowToast.showedToast("昵称长度应为1-16个字") && !page.loadingDialog.isShowing }
        assertTrue(page.findViewById<View>(R.id.etName).isShown)
        // The surrounding spaces are expected to be trimmed, so the label and the server both end
        // up with the bare 4-character name.
        page.findViewById<EditText>(R.id.etName).setText("  小明同学 ")
        page.findViewById<View>(R.id.tvOk).performClick()
        waitUntil { page.findViewById<TextView>(R.id.tvName).text.toString() == "小明同学" }
        assertEquals("小明同学", server().state().userByPhone(phone).fullname)
    }

    @Test
    fun gradeChosenIsTheGradeStored() {
        val phone = newPhone()
        val page = openPersonInfo(phone)
        waitUntil { page.findViewById<View>(R.id.rl_follow_class).hasOnClickListeners() }
        page.findViewById<View>(R.id.rl_follow_class).performClick()
        // Picks the grade-3 option; 3 is then expected in the server's user, in the in-memory
        // current user and in the global grade preference.
        pickOption(page, "三年级")
        waitUntil { server().state().userByPhone(phone).grade == 3 }
        waitUntil { UserBiz.getInstance().getCurrentUserInfo()?.grade == 3 }
        assertEquals("三年级", page.findViewById<TextView>(R.id.tvFollowClass).text.toString())
        val app = RuntimeEnvironment.getApplication()
        // The stored value is read as Number and converted, so the check holds whichever numeric
        // type get returns.
        waitUntil { (PreferenceHelper.get(app, "USER_SEL_GRADE", 0, "GLOBAL_USER_SETTING") as Number).toInt() == 3 }
    }

    @Test
    fun avatarPickedCroppedUploadedAndSaved() {
        val phone = newPhone()
        val page = openPersonInfo(phone)
        // The grant is made before the tap, so the gallery path below does not hinge on a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        waitUntil { page.findViewById<View>(R.id.rl_photo).hasOnClickListeners() }
        page.findViewById<View>(R.id.rl_photo).performClick()
        waitUntil { page.supportFragmentManager.fragments.any { it is DialogFragment && it.dialog?.isShowing == true } }
        clickText((page.supportFragmentManager.fragments.last { it is DialogFragment } as DialogFragment).dialog!!.window!!.decorView, "从相册选择")
        val pick = shadowOf(page).nextStartedActivityForResult
        assertEquals(android.content.Intent.ACTION_PICK, pick.intent.action)
        // The same six bytes serve as the picked file and as the cropped output, so the upload can
        // be compared byte for byte with what the server stored.
        val bytes = byteArrayOf(0xff.toByte(), 0xd8.toByte(), 1, 2, 3, 4)
        val photo = java.io.File(page.cacheDir, "me.jpg").apply { writeBytes(bytes) }
        // Answers the pick with a file Uri; the page is then expected to start the crop screen,
        // which is read next.
        shadowOf(page).receiveResult(pick.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(photo)))
        val crop = shadowOf(page).nextStartedActivityForResult
        assertEquals("com.android.camera.action.CROP", crop.intent.action)
        // A stream is registered for the crop output Uri that the page chose, so the page can read
        // the image back when the crop result, which carries no data, arrives.
        val out = crop.intent.getParcelableExtra<android.net.Uri>(android.provider.MediaStore.EXTRA_OUTPUT)!!
        shadowOf(page.contentResolver).registerInputStream(out, java.io.ByteArrayInputStream(bytes))
        shadowOf(page).receiveResult(crop.intent, android.app.Activity.RESULT_OK, null)
        // The upload finishes asynchronously, so the test waits until the server's portrait points
        // under the header upload path.
        waitUntil { server().state().userByPhone(phone).portrait.contains("/static/oss/header_/") }
        val url = server().state().userByPhone(phone).portrait
        // The stored URL is absolute; removing the base URL leaves the key that the test server's
        // file store is read by.
        assertEquals(bytes.toList(), server().state().file(url.substringAfter(com.midero.homeschool.system.AppConfig.baseUrl)).bytes.toList())
        waitUntil { UserBiz.getInstance().getCurrentUserInfo()?.portrait == url }
    }
}

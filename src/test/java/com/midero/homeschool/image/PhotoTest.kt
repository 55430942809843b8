/*
 * Drives the wrong-book photo flows end to end under Robolectric against the test server. A bridge
 * call from the wrong-book tab's web content opens the camera. photoTakenCroppedAndCleaned then
 * walks the camera, crop, clean-up and rectify screens, and the save or modify screen uploads the
 * result. Before each save, uploadFailsOnce points AppConfig.baseUrl at an unreachable path for
 * one tap and then restores it, so every upload test sees one failed attempt before the one that
 * succeeds. Results are read back from the server's state tables, and the gallery test checks the
 * decoded picture held in CameraViewModel.imageHolder.
 */
package com.midero.homeschool.image

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.TestServer
import com.midero.homeschool.discovery.ui.activity.ModifyWrongTopicActivity
import com.midero.homeschool.discovery.ui.activity.SaveWrongTopicActivity
import com.midero.homeschool.imageprocess.ui.activity.CameraActivity
import com.midero.homeschool.imageprocess.ui.activity.CropRectifyActivity
import com.midero.homeschool.imageprocess.ui.activity.ImageCropActivity
import com.midero.homeschool.imageprocess.ui.activity.ImageProcessorActivity
import com.midero.homeschool.imageprocess.viewmodel.CameraViewModel
import com.midero.homeschool.launchApp
import com.midero.homeschool.main.ui.activity.MainActivity
import com.midero.homeschool.main.ui.activity.SetNotLoginGradeActivity
import com.midero.homeschool.main.ui.fragment.TabWrongBookFragment
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.user.loggedInMain
import com.midero.homeschool.user.newPhone
import com.midero.homeschool.user.pickOption
import com.midero.homeschool.user.returnTo
import com.midero.homeschool.user.server
import com.midero.homeschool.web.bridge
import com.midero.homeschool.web.started
import com.midero.homeschool.waitUntil
import net.yiqijiao.zxb.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhotoTest {
    @Before
    fun setUp() = cameraUser()

    /**
     * Selects pager page 4 and idles the main looper so the page change runs. It then waits for a
     * TabWrongBookFragment whose view has been created and returns that fragment.
     */
    private fun wrongBookTab(main: MainActivity): TabWrongBookFragment {
        main.findViewById<ViewPager>(R.id.mainViewLayout).currentItem = 4
        shadowOf(Looper.getMainLooper()).idle()
        waitUntil { main.supportFragmentManager.fragments.any { it is TabWrongBookFragment && it.view != null } }
        return main.supportFragmentManager.fragments.filterIsInstance<TabWrongBookFragment>().first()
    }

    /**
     * Waits until the view is enabled and has a click listener before clicking. Afterwards it
     * idles the main looper, so work the click posted has run before the caller checks anything.
     */
    private fun tap(v: View) {
        waitUntil { v.isEnabled && v.hasOnClickListeners() }
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** With the picture store out of reach, [button] says so and closes the loading dialog, leaving [screen] open to try again. */
    private fun uploadFailsOnce(screen: BaseActivity, button: View) {
        // The real base URL is kept so the finally block can restore it even when the wait times
        // out; otherwise later steps and tests would keep hitting the unreachable path.
        val served = AppConfig.baseUrl
        AppConfig.baseUrl = "$served/unreachable"
        // Clears the recorded toasts, so the wait below can only match the failure toast from this
        // tap.
        ShadowToast.reset()
        try {
            tap(button)
            waitUntil { ShadowToast.showedToast("图片上传失败") && !screen.loadingDialog.isShowing }
        } finally {
            AppConfig.baseUrl = served
        }
        // A failed upload must leave the screen open for the retry that follows.
        assertFalse(screen.isFinishing)
        Thread.sleep(1100) // the button takes one tap a second
    }

    @Test
    fun aQuestionPhotoTakenCroppedAndCleanedIsSavedOnTheServer() {
        val phone = newPhone()
        val main = loggedInMain(phone)
        // Bridge code 112 from the tab's web content is what opens the CameraActivity that
        // photoTakenCroppedAndCleaned expects to find started.
        bridge(wrongBookTab(main).webContent, 112)

        val screens = photoTakenCroppedAndCleaned()
        val save = started(SaveWrongTopicActivity::class.java)
        tap(save.findViewById(R.id.setGradeItemView))
        pickOption(save, "三年级")
        tap(save.findViewById(R.id.setSubjectItemView))
        pickOption(save, "数学")
        // The first press fails because the store is unreachable; the second press below goes
        // through and closes the screen, which is given up to 20 seconds.
        uploadFailsOnce(save, save.findViewById(R.id.btnOkView))
        tap(save.findViewById(R.id.btnOkView))
        waitUntil(20_000) { save.isFinishing }

        val server = server()
        val user = server.state().userByPhone(phone)
        // single both finds this user's mistake and asserts there is exactly one; it throws on
        // none or on several.
        val saved = server.state().table("mistakes").values.single { it.get("userId").asString == user.id }
        assertEquals("数学", saved.get("subject").asString)
        val image = saved.get("imageUrl").asString
        // Stripping the server base URL from imageUrl leaves the stored file's path, so a URL made
        // of baseUrl plus a path gives just that path. The file stored there must be recorded as
        // JPEG.
        assertEquals("image/jpeg", server.state().file(image.substring(server.baseUrl().length)).contentType)
        // All four photo screens have closed by the time the save finishes.
        assertTrue(screens.all { it.isFinishing })
    }

    /** The camera screen (opened by the caller), shutter, crop Next, clean-up Next, rectify 确定. */
    private fun photoTakenCroppedAndCleaned(): List<Activity> {
        val camera = started(CameraActivity::class.java)
        tap(camera.findViewById(R.id.btnTakePicture))
        val crop = started(ImageCropActivity::class.java)
        // Robolectric lays views out but draws none; a screen's first draw places the crop frame.
        waitUntil { crop.rotatedBitmap != null }
        // The bitmap is the image view's own size, so the view must already be laid out, because
        // Bitmap.createBitmap rejects a zero width or height.
        crop.vBinding.imageView.let { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
        tap(crop.findViewById(R.id.toNextStep))
        val processor = started(ImageProcessorActivity::class.java)
        // This Next shares the toNextStep id with the crop screen's Next, so the pause keeps the
        // two taps more than a second apart, as uploadFailsOnce does after its tap.
        Thread.sleep(1100)
        tap(processor.findViewById(R.id.toNextStep))
        val rectify = started(CropRectifyActivity::class.java)
        // The rectify screen is confirmed through Activity.tap from ScanTest.kt. That function
        // finds the visible 确定 label and clicks its nearest clickable ancestor.
        rectify.tap("确定")
        // Callers check these screens to confirm that the whole chain closed itself.
        return listOf(camera, crop, processor, rectify)
    }

    @Test
    fun aWrongTopicsAnswerPhotoIsReplaced() {
        val phone = newPhone()
        val user = server().state().createUser(phone, "pass1234")
        // Seeds a mistake owned by the new user, keyed by the phone number so each run's record is
        // distinct, with no answer picture yet.
        server().state().table("mistakes")["m-$phone"] = JsonObject().apply {
            addProperty("_id", "m-$phone")
            addProperty("userId", user.id)
            addProperty("subject", "语文")
            addProperty("answerImageUrl", "")
        }
        val main = loggedInMain(phone)
        // Bridge code 115 with the mistake id opens ModifyWrongTopicActivity for that record.
        bridge(wrongBookTab(main).webContent, 115, """{"mistakeId":"m-$phone"}""")
        val modify = started(ModifyWrongTopicActivity::class.java)
        // Saving starts disabled; it is enabled only after the answer photo comes back below.
        assertFalse(modify.findViewById<View>(R.id.saveBtnView).isEnabled)
        tap(modify.findViewById(R.id.addPicBtn))
        photoTakenCroppedAndCleaned()
        // Back on the modify screen, the new photo must show in the answer preview and have
        // enabled saving.
        returnTo(modify)
        assertTrue(modify.findViewById<View>(R.id.answerPicReviewLayout).isShown)
        assertTrue(modify.findViewById<View>(R.id.saveBtnView).isEnabled)
        modify.findViewById<EditText>(R.id.answerTxtEditView).setText("选C")
        uploadFailsOnce(modify, modify.findViewById(R.id.saveBtnView))
        tap(modify.findViewById(R.id.saveBtnView))
        waitUntil(20_000) { modify.isFinishing }

        val saved = server().state().table("mistakes")["m-$phone"]!!
        assertEquals("选C", saved.get("answerText").asString)
        // The replacement answer picture's URL points into the server's /static/oss/ store.
        assertTrue(saved.get("answerImageUrl").asString.startsWith(server().baseUrl() + "/static/oss/"))
    }

    @Test
    fun aGalleryPictureIsReadBackForTheCropScreen() {
        val main = launchApp()
        val grade = started(SetNotLoginGradeActivity::class.java)
        // Choosing grade 3 and continuing gets a guest past the grade screen that launchApp leads
        // to.
        grade.findViewById<CheckBox>(R.id.cbGrade3).performClick()
        grade.findViewById<View>(R.id.btnContinueView).performClick()
        bridge(wrongBookTab(main).webContent, 112)
        val camera = started(CameraActivity::class.java)
        tap(camera.findViewById(R.id.toGallery))
        // The gallery button starts an ACTION_PICK for a result; Robolectric records that intent
        // instead of running it.
        val pick = shadowOf(camera).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)

        val file = File(camera.cacheDir, "gallery.jpg")
        // A 300 x 200 picture of the single colour rgb(200, 40, 40) is written as JPEG at quality
        // 95 into the cache dir as the picked file.
        val picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 40, 40)) }
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        // Hands the file's Uri back to the camera screen as the pick's result.
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))

        started(ImageCropActivity::class.java)
        val image = CameraViewModel.imageHolder.image!!
        // The decoded image keeps 300 columns by 200 rows, which are the picture's width and
        // height.
        assertEquals(300, image.cols())
        assertEquals(200, image.rows())
        // A JPEG of a flat colour decodes close to that colour. Channel 0 therefore stays above
        // 180, near the 200 written, and channel 1 stays below 80, near the 40.
        assertTrue(image.get(100, 150, 0) > 180 && image.get(100, 150, 1) < 80)
    }
}

/*
 * Exercises the screenshot share sheet on a profile screen under Robolectric. A helper writes a
 * white PNG into the app's screenshot folder, adds a matching row to a test gallery and notifies
 * the media-store images URI. The tests then find the sheet fragment by its class's simple name
 * and click its buttons, running the main looper after each step so queued UI work is done before
 * any assertion. The tests check that a Weibo share writes a watermarked JPEG of the screenshot's
 * size and that a cancelled result comes back through the EventBus subscriber. They also check
 * that no sheet appears for a very tall screenshot or for the viewer's own profile, and that a
 * deleted screenshot gives a toast and no file.
 */
package com.brimetia.live.liveshow.ui.share

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.provider.MediaStore.Images.ImageColumns
import android.provider.MediaStore.Images.Media
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.brimetia.aloapp.wxapi.event.ShareResultEvent
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.framework.share.WeiboShareResponseActivity
import com.brimetia.live.liveshow.ui.screenshootshare.ScreenShotShareFragment
import com.brimetia.live.liveshow.ui.share.view.ShareQQTextView
import com.brimetia.live.liveshow.ui.share.view.ShareWeiboTextView
import com.brimetia.live.liveshow.ui.user.activity.ProfileActivity
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import quavarix.android.framework.extension.FileExtension
import quavarix.android.framework.ui.web.JobSupport
import stubserver.StandInRule

@RunWith(RobolectricTestRunner::class)
class ScreenShotShareTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * Runs after each test so screens one test opened do not receive the next test's screenshot
     * notifications.
     */
    @After
    fun closeScreens() = JobSupport.closeScreens()

    /**
     * Holds the ShareResultEvents delivered while this test instance is registered on the default
     * EventBus.
     */
    private val results = mutableListOf<ShareResultEvent>()

    /**
     * EventBus finds this handler by its annotation once the instance is registered, so only
     * events posted between register and unregister are recorded.
     */
    @Subscribe
    fun onEvent(event: ShareResultEvent) {
        results.add(event)
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /** The user takes a screenshot: the system saves it and the media store tells its observers. */
    private fun takeScreenshot(gallery: JobSupport.Gallery, width: Int, height: Int): File {
        // The nanoTime suffix keeps names distinct when one test takes two screenshots.
        val file = File(app.getExternalFilesDir("Pictures/Screenshots"), "Screenshot_${System.nanoTime()}.png")
        // PNG is lossless, so the quality argument of 100 has no effect on the white bitmap of the
        // requested size.
        file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // DATE_ADDED is stored in seconds, hence the division: 12 345 ms becomes 12. HEIGHT is the
        // value the long-screenshot test sets to 5000.
        gallery.media.add(mapOf(ImageColumns.DATA to file.path, ImageColumns.DATE_ADDED to System.currentTimeMillis() / 1000, ImageColumns.HEIGHT to height))
        // Content observers registered on the external images URI are notified here, the way the
        // system notifies them for a real screenshot.
        app.contentResolver.notifyChange(Media.EXTERNAL_CONTENT_URI, null)
        // Runs the observer callback and whatever it posts before the caller looks for the sheet.
        shadowOf(Looper.getMainLooper()).idle()
        return file
    }

    /**
     * Returns null while no sheet fragment is added under that tag; the null-tolerant waits below
     * depend on this.
     */
    private fun sheetOn(screen: ProfileActivity) =
        screen.supportFragmentManager.findFragmentByTag(ScreenShotShareFragment::class.java.simpleName) as ScreenShotShareFragment?

    private fun ScreenShotShareFragment.tap(target: Class<*>) {
        // Picks the first button whose view class is the wanted target. first throws if the layout
        // has none, so a missing target fails the test at this point.
        val buttons = requireView().findViewById<LinearLayout>(R.id.shareButtonLayout)
        (0 until buttons.childCount).map { buttons.getChildAt(it) }.first { target.isInstance(it) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * !! makes the test fail if the image directory cannot be listed. Only files with this suffix
     * count, so the directory's other files are ignored.
     */
    private fun watermarked() = FileExtension.imageDir().listFiles()!!.filter { it.name.endsWith("_screen_shot_share.jpg") }

    @Test
    fun h1_aScreenshotOfAProfileIsSharedWithItsWatermarkAndTheShareResultComesBack() {
        val gallery = JobSupport.gallery()
        val bea = JobSupport.signUp(standIn, "13900000001", "Bea").user.userId()!!
        JobSupport.signUp(standIn, "13900000002", "Me")
        val profile = JobSupport.profileOf(standIn.server.baseUrl, bea)

        takeScreenshot(gallery, 300, 400)
        // !! fails the test if the sheet never shows up while waitFor is polling.
        val sheet = JobSupport.waitFor { sheetOn(profile) }!!
        shadowOf(Looper.getMainLooper()).idle()
        val preview = sheet.requireView().findViewById<View>(R.id.screenShotImageView).layoutParams
        assertTrue("preview height ${preview.height}", preview.height > 0)
        // The preview keeps the screenshot's 3:4 ratio: a preview 800 high must be 800 * 300 / 400
        // = 600 wide.
        assertEquals(preview.height * 300 / 400, preview.width)
        assertEquals(5, sheet.requireView().findViewById<LinearLayout>(R.id.shareButtonLayout).childCount)

        sheet.tap(ShareWeiboTextView::class.java)
        // single() requires exactly one watermarked file, so one tap saves only one image.
        val image = BitmapFactory.decodeFile(watermarked().single().path)
        assertEquals(300 to 400, image.width to image.height)
        // The sheet must already be dismissed after the tap.
        assertNull(sheetOn(profile))

        // Weibo's client (not installed here) answers that the share was cancelled
        EventBus.getDefault().register(this)
        JobSupport.open(WeiboShareResponseActivity::class.java)
        EventBus.getDefault().unregister(this)
        assertEquals(listOf(ShareResultEvent(false)), results)
    }

    @Test
    fun noShareIsOfferedForALongScreenshotNorForOnesOwnProfile() {
        val gallery = JobSupport.gallery()
        val bea = JobSupport.signUp(standIn, "13900000003", "Bea").user.userId()!!
        val me = JobSupport.signUp(standIn, "13900000004", "Me").user.userId()!!
        val beasProfile = JobSupport.profileOf(standIn.server.baseUrl, bea)
        // A 300 x 5000 screenshot counts as a long one, so no sheet should be offered for it.
        takeScreenshot(gallery, 300, 5000)
        // The assertion expects waitFor to give null when no sheet appears within 1000.
        assertNull(JobSupport.waitFor(1000) { sheetOn(beasProfile) })
        // Closes Bea's profile so only the own-profile screen opened next can react to the second
        // screenshot.
        JobSupport.closeScreens()

        // The test treats the last account signed up ("Me") as the viewer, so this is that user's
        // own profile.
        val myProfile = JobSupport.profileOf(standIn.server.baseUrl, me)
        takeScreenshot(gallery, 300, 400)
        assertNull(JobSupport.waitFor(1000) { sheetOn(myProfile) })
    }

    @Test
    fun aScreenshotDeletedBeforeTheShareIsNotSharedAndTheUserIsTold() {
        val gallery = JobSupport.gallery()
        val bea = JobSupport.signUp(standIn, "13900000005", "Bea").user.userId()!!
        JobSupport.signUp(standIn, "13900000006", "Me")
        val profile = JobSupport.profileOf(standIn.server.baseUrl, bea)
        val shot = takeScreenshot(gallery, 300, 400)
        val sheet = JobSupport.waitFor { sheetOn(profile) }!!

        // The file is removed after the sheet has appeared and before any share button is tapped.
        shot.delete()
        sheet.tap(ShareQQTextView::class.java)
        // The chain is null until a toast exists, so waitFor keeps polling until the app shows
        // one.
        val told = JobSupport.waitFor { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(quavarix.android.framework.R.id.contentTextView)?.text }
        assertEquals(app.getString(R.string.image_not_exists), told.toString())
        // No watermarked image may be written for a screenshot that no longer exists.
        assertTrue(watermarked().isEmpty())
    }
}

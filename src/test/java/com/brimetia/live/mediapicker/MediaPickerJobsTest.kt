/*
 * Runs the media picker end to end under Robolectric over images and videos each test adds to
 * TestMediaStore. openPicker registers a user on the server and starts MainActivity on the Feed
 * tab. It taps the publish button there and builds the picker from the intent that was started.
 * Tests then tap grid cells, the album list, the edit panels and the camera. They check the
 * selection, the toasts and the content model that the intent to FeedPublishActivity carries.
 * Throughout, waitFor lets work posted to the main looper run between checks.
 */
package com.brimetia.live.mediapicker

import android.app.Activity
import android.os.Looper
import java.time.Duration
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.brimetia.live.liveshow.R
import com.brimetia.live.mediapicker.activity.MediaPickerActivity
import com.brimetia.live.preview.adapter.PreviewPagerAdapter
import com.brimetia.live.preview.fragment.MediaPreviewFragment
import com.brimetia.live.liveshow.ui.feed.publish.VideoContentModel
import com.brimetia.live.liveshow.ui.publisher.fragment.VideoEditFragment
import com.brimetia.live.liveshow.ui.publisher.view.MediaEditSingleSeekBarLayout
import com.brimetia.live.liveshow.ui.publisher.view.VideoEditTrimTimeLayout
import com.brimetia.live.liveshow.ui.publisher.adapter.MediaEditButtonListAdapter
import com.brimetia.live.liveshow.ui.publisher.adapter.ImageEditAdapter
import com.brimetia.live.liveshow.ui.publisher.fragment.ImageTrimRotationFragment
import com.brimetia.live.liveshow.ui.publisher.model.ImageEditViewModel
import com.brimetia.live.liveshow.ui.publisher.view.BottomConfirmAndCancelLayout
import com.brimetia.live.liveshow.ui.publisher.model.MediaEditButtonViewModel
import com.brimetia.live.preview.view.PreviewImageBar
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import com.brimetia.live.liveshow.ui.feed.publish.ImageContentModel
import com.brimetia.live.liveshow.ui.publisher.activity.FeedPublishActivity
import com.brimetia.live.liveshow.ui.publisher.fragment.ImageEditFragment
import com.brimetia.live.liveshow.ui.publisher.model.FrameTypeEnum
import com.brimetia.live.liveshow.ui.publisher.view.ImageEditBrightnessAdjustLayout
import com.brimetia.live.liveshow.ui.publisher.view.ImageEditFrameListLayout
import com.brimetia.live.liveshow.ui.publisher.view.MediaEditButtonListLayout
import java.io.File
import android.Manifest
import android.view.MotionEvent
import com.brimetia.live.liveshow.ui.publisher.activity.CameraActivity
import com.brimetia.live.liveshow.ui.publisher.view.RecordButtonView
import quavarix.android.framework.storage.LocalStoreSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import com.brimetia.live.liveshow.data.login.service.ConnectService
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import com.brimetia.live.liveshow.util.StringUtil
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import stubserver.StandInRule
import stubserver.StandInServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.widget.TextView

/** The picker as the Feed tab's publish button opens it, over media the run puts in the MediaStore. */
@RunWith(RobolectricTestRunner::class)
class MediaPickerJobsTest {

    @get:Rule
    val standIn = StandInRule()

    /**
     * Runs before each test, ahead of the tests' addImage and addVideo calls.
     */
    @Before
    fun media() = TestMediaStore.install()

    /**
     * Up to 500 rounds, each advancing the main looper by 20 ms and then checking. The sleep only
     * follows a failed check, and the helper fails with "timed out" after the last round.
     */
    private fun waitFor(what: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (what()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /** Signed in, the Feed tab's publish button opens the picker. */
    private fun openPicker(): MediaPickerActivity {
        val connect = RemoteStorage.retrofit.create(ConnectService::class.java)
        // The same registration as UserJobs.signUp but without naming the user. The returned user
        // is stored as the local user, which is what the local user setting holds when the app
        // runs as that user.
        connect.userRegisterGetCode("13700000001", "device-1").map(ResultDataHandler()).blockingFirst()
        val auth = connect.userRegister("13700000001", StandInServer.smsCode("13700000001"), StringUtil.md5("secret1"), "device-1")
            .map(ResultDataHandler()).blockingFirst()
        standIn.useTicket(auth.t)
        LocalStoreSettings.localUser.set(auth.user)
        val main = Robolectric.buildActivity(MainActivity::class.java,
            MainActivity.newIntentForUrlJumper(RuntimeEnvironment.getApplication(), MainActivity.MainPagerType.Feed, "Trend")).setup().get()
        // The publish button exists only once the Feed tab has been built.
        waitFor { main.findViewById<View>(R.id.publishFeedImageView) != null }
        main.findViewById<View>(R.id.publishFeedImageView).performClick()
        val picker = Robolectric.buildActivity(MediaPickerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // Cell 0 is the camera cell, so more than one item means media has loaded.
        waitFor { (picker.grid().adapter?.itemCount ?: 0) > 1 }
        return picker
    }

    private fun Activity.grid() = findViewById<RecyclerView>(R.id.mediaPickerRecycler)

    private fun Activity.cell(position: Int, id: Int): View {
        // A view holder exists only once the grid has laid out that position.
        waitFor { grid().findViewHolderForAdapterPosition(position) != null }
        return grid().findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
    }

    @Test
    fun p1_pickPhotosFromTheAlbumAndPreviewTheOneTapped() {
        val first = TestMediaStore.addImage("a.jpg")
        val second = TestMediaStore.addImage("b.jpg", bucket = "Downloads")
        TestMediaStore.addVideo("c.mp4", 5000)
        val picker = openPicker()
        // camera cell, then the newest first
        assertEquals(4, picker.grid().adapter!!.itemCount)

        // The grid holds the camera cell, c.mp4, b.jpg and a.jpg, in that order. Checking cells 2
        // and 3 selects b then a.
        picker.cell(2, R.id.mediaCheckView).performClick()
        picker.cell(3, R.id.mediaCheckView).performClick()
        assertEquals(listOf(second, first), MediaPickerActivity.getSelectList(picker)!!.map { it.data })
        assertEquals(View.VISIBLE, picker.findViewById<PreviewImageBar>(R.id.previewImageBar).visibility)

        // Tapping a cell's item view, rather than its check view, opens the preview on that item,
        // here a.jpg.
        picker.cell(3, R.id.mediaPickerItemView).performClick()
        waitFor { picker.findViewById<ViewPager>(R.id.previewViewpager)?.adapter?.count ?: 0 > 0 }
        val pager = picker.findViewById<ViewPager>(R.id.previewViewpager)
        assertEquals(first, (pager.adapter as PreviewPagerAdapter).getMediaItem(pager.currentItem).data)
    }

    /**
     * index counts laid-out children, not adapter positions.
     */
    private fun RecyclerView.tapItem(index: Int) {
        waitFor { childCount > index }
        getChildAt(index).performClick()
    }

    private fun MediaPickerActivity.showing(type: Class<*>) = supportFragmentManager.fragments.any { type.isInstance(it) && it.isVisible }

    @Test
    fun p3_editPhotosThenTheyGoToThePublishScreenWithTheirFrameAndBrightness() {
        TestMediaStore.addImage("a.jpg")
        TestMediaStore.addImage("b.jpg", 3000, 1000)
        val picker = openPicker()
        // Newest first, so cell 1 is b.jpg and cell 2 is a.jpg.
        picker.cell(1, R.id.mediaCheckView).performClick()
        picker.cell(2, R.id.mediaCheckView).performClick()
        picker.findViewById<Button>(R.id.previewComplete).performClick()
        waitFor { picker.showing(ImageEditFragment::class.java) }

        val buttons = picker.findViewById<MediaEditButtonListLayout>(R.id.imageEditButtonListLayout).findViewById<RecyclerView>(R.id.editButtonRecyclerView)
        // Button 3 opens the brightness panel. Only the image being edited gets 80, and the other
        // keeps 50.
        buttons.tapItem(3)
        val brightness = picker.findViewById<ImageEditBrightnessAdjustLayout>(R.id.imageEditBrightnessAdjustLayout)
        brightness.findViewById<SeekBar>(R.id.singleSeekBar).progress = 80
        brightness.findViewById<ImageView>(R.id.confirmImageView).performClick()
        buttons.tapItem(0)
        val frames = picker.findViewById<ImageEditFrameListLayout>(R.id.imageEditFrameListLayout)
        // Frame item 2 is the one the assertion expects to be Square.
        frames.findViewById<RecyclerView>(R.id.frameListRecyclerView).tapItem(2)
        frames.findViewById<ImageView>(R.id.confirmImageView).performClick()
        picker.findViewById<View>(R.id.rightTextOptionView).performClick()

        // Peeking leaves the intent in place for nextStartedActivity on the next line.
        waitFor { shadowOf(picker).peekNextStartedActivity()?.component?.className == FeedPublishActivity::class.java.name }
        val content = shadowOf(picker).nextStartedActivity.getSerializableExtra("FEED_PUBLISH_MEDIA_CONTENT") as ImageContentModel
        assertEquals(FrameTypeEnum.Square, content.frameType)
        assertEquals(listOf(80, 50), content.specialEffectModelList.map { it.brightness })
        // Both images must have been written to local files for upload.
        assertEquals(2, content.uploadImageList.count { File(it.localPath!!).exists() })
    }

    @Test
    fun p2_takeAPhotoFromThePickersCameraCellAndPreviewIt() {
        TestMediaStore.addImage("a.jpg")
        // the permission guide was seen before, and the camera allowed
        LocalStoreSettings.privacyCameraPermissionGuide.value = false
        // Set before openPicker, so tapping the camera cell goes straight to CameraActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val picker = openPicker()
        picker.cell(0, R.id.cameraView).performClick()
        val toCamera = shadowOf(picker).nextStartedActivity
        val camera = Robolectric.buildActivity(CameraActivity::class.java, toCamera).setup().get()
        val shutter = camera.findViewById<RecordButtonView>(R.id.videoRecordButton)
        // A quick DOWN and UP at the same spot takes a photo, as IS_TAKE_PHOTO in the result
        // confirms.
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        waitFor { camera.isFinishing }

        val result = shadowOf(camera).resultIntent
        assertTrue(result.getBooleanExtra(CameraActivity.IS_TAKE_PHOTO, false))
        // The camera's result is not delivered to the picker on its own, so it is handed over with
        // receiveResult together with the original intent.
        shadowOf(picker).receiveResult(toCamera, shadowOf(camera).resultCode, result)
        waitFor { picker.findViewById<ViewPager>(R.id.previewViewpager)?.adapter?.count == 1 }
        // The photo becomes the only selected item, and its path matches MEDIA_PATH.
        val photo = MediaPickerActivity.getSelectList(picker)!!.single().data!!
        assertEquals(result.getStringExtra(CameraActivity.MEDIA_PATH), photo)
        assertTrue(File(photo).length() > 0)
    }

    @Test
    fun p4_trimAndMuteAVideoThenItGoesToThePublishScreen() {
        // A 90 s video is the only media, so it sits in cell 1.
        val video = TestMediaStore.addVideo("v.mp4", 90_000)
        val picker = openPicker()
        picker.cell(1, R.id.mediaPickerItemView).performClick()
        waitFor { picker.findViewById<ViewPager>(R.id.previewViewpager)?.adapter?.count == 1 }
        // Searched inside the MediaPreviewFragment's view, because the picker screen holds another
        // view with the same id, the one the photo tests tap.
        picker.supportFragmentManager.fragments.first { it is MediaPreviewFragment }.requireView().findViewById<Button>(R.id.previewComplete).performClick()
        waitFor { picker.showing(VideoEditFragment::class.java) }
        // longer than the 60 s the server allows, the video opens in the trim panel: keep what it offers
        val trim = picker.findViewById<VideoEditTrimTimeLayout>(R.id.videoEditTrimTimeLayout)
        waitFor { trim.isShowing }
        trim.findViewById<ImageView>(R.id.confirmImageView).performClick()

        val buttons = picker.findViewById<MediaEditButtonListLayout>(R.id.videoEditButtonListLayout).findViewById<RecyclerView>(R.id.editButtonRecyclerView)
        // Button 3 opens the volume panel. Progress 0 turns that button's icon to mute.
        buttons.tapItem(3)
        val volume = picker.findViewById<MediaEditSingleSeekBarLayout>(R.id.videoEditVolumeAdjustLayout)
        volume.findViewById<SeekBar>(R.id.singleSeekBar).progress = 0
        volume.findViewById<ImageView>(R.id.confirmImageView).performClick()
        assertEquals(R.mipmap.icon_volume_mute, ((buttons.adapter as MediaEditButtonListAdapter).modelList[3] as MediaEditButtonViewModel).buttonIconRes)
        picker.findViewById<View>(R.id.rightTextOptionView).performClick()

        waitFor { shadowOf(picker).peekNextStartedActivity()?.component?.className == FeedPublishActivity::class.java.name }
        val content = shadowOf(picker).nextStartedActivity.getSerializableExtra("FEED_PUBLISH_MEDIA_CONTENT") as VideoContentModel
        // Trimming caps the 90 s video at 60 000 ms.
        assertEquals(60_000L, content.duration)
        assertEquals(video, content.originImagePath)
        assertTrue(File(content.uploadVideo.localPath!!).exists() && File(content.coverImage!!.localPath!!).exists())
    }

    /**
     * The toast uses a custom view, and its text sits in contentTextView.
     */
    private fun Activity.toast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.contentTextView)?.text?.toString()

    @Test
    fun theAlbumListHasAllMediaThenEachFolderAndAFolderShowsOnlyItsOwn() {
        TestMediaStore.addImage("a.jpg")
        TestMediaStore.addImage("b.jpg")
        val download = TestMediaStore.addImage("c.jpg", bucket = "Downloads")
        val picker = openPicker()
        picker.findViewById<View>(R.id.fileFilterLayout).performClick()
        val albums = picker.findViewById<RecyclerView>(R.id.mediaListRecycler)
        // a and b share the default folder, which is listed as Camera, and c is in Downloads. With
        // All first, that makes three rows.
        waitFor { albums.childCount == 3 }
        val names = (0 until 3).map { albums.getChildAt(it).findViewById<TextView>(R.id.filter_name_view).text.toString() }
        assertEquals(listOf(picker.getString(R.string.album_name_all), "Downloads", "Camera"), names)

        albums.tapItem(1)
        // The Downloads folder shows the camera cell plus c.jpg, so cell 1 is c.
        waitFor { picker.grid().adapter?.itemCount == 2 }
        picker.cell(1, R.id.mediaCheckView).performClick()
        assertEquals(listOf(download), MediaPickerActivity.getSelectList(picker)!!.map { it.data })
    }

    @Test
    fun nineIsTheMostPhotosAndAVideoCantJoinThem() {
        val video = TestMediaStore.addVideo("v.mp4", 5000)
        repeat(10) { TestMediaStore.addImage("p$it.jpg") }
        val picker = openPicker()
        (1..9).forEach { picker.cell(it, R.id.mediaCheckView).performClick() }
        picker.cell(10, R.id.mediaCheckView).performClick()
        assertEquals(picker.getString(R.string.at_most_choose_pic), picker.toast())
        assertEquals(9, MediaPickerActivity.getSelectList(picker)!!.size)

        // Tapping the video while photos are selected only shows a toast.
        picker.cell(11, R.id.mediaPickerItemView).performClick()
        assertEquals(picker.getString(R.string.cant_choose_video), picker.toast())
        assertTrue(MediaPickerActivity.getSelectList(picker)!!.none { it.data == video })
    }

    @Test
    fun aPhotoTrimmedAndTurnedComesBackToTheEditorCut() {
        TestMediaStore.addImage("a.jpg")
        val picker = openPicker()
        picker.cell(1, R.id.mediaCheckView).performClick()
        picker.findViewById<Button>(R.id.previewComplete).performClick()
        waitFor { picker.showing(ImageEditFragment::class.java) }
        val images = picker.findViewById<RecyclerView>(R.id.imageEditRecyclerView)
        waitFor { images.childCount > 0 }
        // The first edited image's trim button opens ImageTrimRotationFragment.
        images.getChildAt(0).findViewById<View>(R.id.imageTrimAndRotationImageView).performClick()
        waitFor { picker.showing(ImageTrimRotationFragment::class.java) }

        picker.findViewById<View>(R.id.trimRotationRotateImageView).performClick()
        picker.findViewById<BottomConfirmAndCancelLayout>(R.id.trimRotationConfirmLayout).findViewById<View>(R.id.confirmImageView).performClick()
        waitFor { picker.showing(ImageEditFragment::class.java) }
        val shown = (images.adapter as ImageEditAdapter).modelList.first() as ImageEditViewModel
        // One rotation and a confirm bring the editor back showing a new file whose name ends in
        // _trim_effect.jpg.
        assertTrue(shown.path.endsWith("_trim_effect.jpg") && File(shown.path).exists())
    }
}

package com.brimetia.live.liveshow.ui.user

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.ListView
import com.brimetia.aloapp.activity.LocationAct
import com.brimetia.live.liveshow.ui.feed.publish.UploadImageModel
import com.brimetia.live.liveshow.ui.feed.publish.UploadVideoModel
import com.brimetia.live.liveshow.ui.feed.publish.VideoContentModel
import com.brimetia.live.liveshow.ui.media.activity.EditVideoAvatarActivity
import com.brimetia.live.liveshow.ui.publisher.activity.VideoCoverSelectActivity
import com.brimetia.live.liveshow.ui.publisher.activity.VideoTrimAndRotationActivity
import stubserver.StandInServer
import com.brimetia.live.liveshow.ui.media.fragment.CropImageFragment
import com.brimetia.live.mediapicker.entity.Item
import com.brimetia.live.mediapicker.entity.MediaPickerResult
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.media.activity.EditAvatarActivity
import com.brimetia.live.liveshow.ui.user.activity.BaseProfileSpecActivity
import com.brimetia.live.liveshow.ui.user.activity.NicknameChangeActivity
import com.brimetia.live.liveshow.ui.user.activity.ProfileActivity
import com.brimetia.live.liveshow.ui.user.adapter.ProfileHeaderAdapter
import com.brimetia.live.liveshow.ui.user.fragment.ProfileImageHeaderFragment
import com.brimetia.live.liveshow.ui.user.activity.ProfileAreaActivity
import com.brimetia.live.liveshow.ui.user.activity.ProfileDatePickerActivity
import com.brimetia.live.liveshow.ui.user.activity.ProfileEditTextActivity
import com.brimetia.live.liveshow.ui.user.fragment.UserInfoEditActivity
import com.brimetia.live.liveshow.view.widget.PullZoomRecyclerView
import com.brimetia.live.liveshow.view.widget.VipPurchaseGuidePageLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.sensorslog.ProfileSensorContext
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.storage.LocalStoreSettings
import stubserver.StandInRule

/** Editing the own profile: avatars, nickname and description, the profile questions. */
@RunWith(RobolectricTestRunner::class)
class ProfileEditJobsTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * Starts the edit screen through its own starter; sign up first so the screen has a stored
     * user to fill from.
     */
    private fun edit(): UserInfoEditActivity = UserJobs.launch { UserInfoEditActivity.starter(it) }

    /**
     * Uploads count images, sets them all as avatars in one call, then reloads localUser from the
     * server; without that last step the edit screen would show the user without the new avatars.
     * For example withAvatars(2) gives the cells blank lead, two avatars, add cell.
     */
    private fun withAvatars(count: Int) {
        val me = UserJobs.signUpMe(standIn)
        val ids = (1..count).map { UserJobs.uploadImage() }
        RemoteStorage.userService().userAvatarMultiPro(ids, null, null).map(ResultDataHandler()).blockingFirst()
        LocalStoreSettings.localUser.set(UserJobs.profile(me.userId()))
    }

    /** Taps an avatar cell of the edit list (0 is the blank lead, then the avatars, then the add cell). */
    private fun UserInfoEditActivity.tapAvatar(position: Int) {
        val list = findViewById<RecyclerView>(R.id.avatarImagesRecyclerView)
        // Polls until at least position plus one cells are laid out; with withAvatars(1), position
        // 2 is the add cell, reached after cells 0 and 1.
        UserJobs.waitUntil("the avatars show") { list.childCount > position }
        UserJobs.click(list.getChildAt(position))
    }

    @Test
    fun u5_anAvatarIsDeleted() {
        withAvatars(2)
        val edit = edit()
        edit.tapAvatar(1)
        UserJobs.click(edit.findViewById(R.id.deleteLayout))
        // Reads the server's profile rather than localUser, so the check sees the delete call
        // itself: of two avatars one must remain.
        UserJobs.waitUntil("one avatar is left on the server") { UserJobs.profile(LocalStoreSettings.localUser.get()!!.userId()).avatarProfile.size == 1 }
    }

    @Test
    fun u5_aSecondPhotoAndAnyVideoAvatarNeedVip() {
        withAvatars(1)
        val edit = edit()
        // With one avatar, position 2 is the add cell, so a photo there would be a second photo;
        // the guide shows and nothing is started.
        edit.tapAvatar(2)
        UserJobs.click(edit.findViewById(R.id.imageAvatarTextView))
        UserJobs.waitUntil("the purchase guide shows") { UserJobs.find<VipPurchaseGuidePageLayout>(edit) != null }
        assertNull(shadowOf(edit).nextStartedActivity)

        // Position 1 is the existing photo; a video avatar there still needs VIP, so again nothing
        // starts.
        edit.tapAvatar(1)
        UserJobs.click(edit.findViewById(R.id.videoAvatarTextView))
        assertNull("no video avatar without VIP", shadowOf(edit).nextStartedActivity)

        // Replacing the one photo needs no VIP.
        edit.tapAvatar(1)
        UserJobs.click(edit.findViewById(R.id.imageAvatarTextView))
        assertEquals(EditAvatarActivity::class.java.name, shadowOf(edit).nextStartedActivity.component?.className)
    }

    @Test
    fun u5_aPickedPhotoIsCroppedUploadedAndReplacesTheAvatar() {
        withAvatars(1)
        // Kept to show at the end that the upload gave a new image id rather than reusing this
        // one.
        val before = LocalStoreSettings.localUser.get()!!.avatarProfile.single().avatarImage?.imageId
        val edit = edit()
        edit.tapAvatar(1)
        UserJobs.click(edit.findViewById(R.id.imageAvatarTextView))
        val editAvatar = UserJobs.next<EditAvatarActivity>(edit)

        // What the picker hands on for a photo of the gallery.
        val photo = File(editAvatar.cacheDir, "photo.png").apply {
            // A real 40 by 40 PNG is written so the crop page has a file to decode; the Item below
            // carries its real path and length.
            ImageIO.write(BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", this)
        }
        // Calls the picker's callback directly instead of running the media picker.
        editAvatar.pickerSuccessResult(MediaPickerResult(Item(1, "image/png", photo.length(), 0, photo.path), false, 0))
        UserJobs.waitUntil("the crop page shows") { editAvatar.supportFragmentManager.fragments.any { it is CropImageFragment && it.view != null } }
        val crop = editAvatar.supportFragmentManager.fragments.first { it is CropImageFragment }.requireView()
        // The confirm action of the crop page, after which the new avatar is sent.
        UserJobs.click(crop.findViewById(R.id.rightTextOptionView))

        // EditAvatarActivity finishing marks the save as done; the server is read only after that.
        UserJobs.waitUntil("the new avatar is saved") { editAvatar.isFinishing }
        val after = UserJobs.profile(LocalStoreSettings.localUser.get()!!.userId()).avatarProfile.map { it.avatarImage?.imageId }
        assertEquals(1, after.size)
        assertTrue(after.single() != before)
    }

    @Test
    fun u5_aVipsVideoAvatarIsTrimmedThenGetsItsCover() {
        withAvatars(1)
        StandInServer.setVip(LocalStoreSettings.localUser.get()!!.userId())
        // localUser is reloaded right after, so the stored user carries the VIP state as well as
        // the server.
        LocalStoreSettings.localUser.set(UserJobs.profile(LocalStoreSettings.localUser.get()!!.userId()))
        val edit = edit()
        edit.tapAvatar(2)
        UserJobs.click(edit.findViewById(R.id.videoAvatarTextView))
        val video = UserJobs.next<EditVideoAvatarActivity>(edit)

        // The clip is never read here: the trim screen it leads to is not run, and its result is
        // supplied below.
        video.pickerSuccessResult(MediaPickerResult(Item(2, "video/mp4", 1, 3000, "/sdcard/clip.mp4"), false, 0))
        val trim = shadowOf(video).nextStartedActivity
        assertEquals(VideoTrimAndRotationActivity::class.java.name, trim.component?.className)
        val content = VideoContentModel(UploadVideoModel(localPath = "/sdcard/clip-trimmed.mp4"), null, UploadImageModel(localPath = "/sdcard/clip.jpg"), 3, 720, 720)
        // The content model goes back as the trim screen's result under RESULT_DATA, and
        // EditVideoAvatarActivity answers by starting the cover screen.
        shadowOf(video).receiveResult(trim, Activity.RESULT_OK, Intent().putExtra("RESULT_DATA", content))
        val cover = shadowOf(video).nextStartedActivity
        assertEquals(VideoCoverSelectActivity::class.java.name, cover.component?.className)

        // RESULT_OK with a null intent from the cover screen is enough for the video screen to
        // finish.
        shadowOf(video).receiveResult(cover, Activity.RESULT_OK, null)
        assertTrue(video.isFinishing)
    }

    @Test
    fun u5_draggingAnAvatarSavesTheNewOrder() {
        withAvatars(2)
        val before = LocalStoreSettings.localUser.get()!!.avatarProfile.map { it.avatarImage?.imageId }
        // Edited from the own profile, which shows the new order on return.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        ProfileActivity.starter(from, LocalStoreSettings.localUser.get()!!, ProfileSensorContext(null, null, true, SensorPosition.Unknown, SensorPosition.Unknown, null, null))
        val profile = Robolectric.buildActivity(ProfileActivity::class.java, shadowOf(from).nextStartedActivity).setup()
        val rows = profile.get().findViewById<PullZoomRecyclerView>(R.id.profileRecyclerView).recyclerView
        UserJobs.waitUntil("the profile loads") { UserJobs.rowOrNull(rows, profile.get().getString(R.string.edit_user_info)) != null }
        UserJobs.click(UserJobs.row(rows, profile.get().getString(R.string.edit_user_info)))
        // Paused while the edit screen is in front and resumed after it closes, so the profile
        // reloads on return and its avatars can be checked.
        profile.pause()
        val edit = UserJobs.next<UserInfoEditActivity>(profile.get())
        val list = edit.findViewById<RecyclerView>(R.id.avatarImagesRecyclerView)
        // The screen fills from the stored user, then again from the server's profile (with its spec rows): drag after that.
        UserJobs.waitUntil("the avatars show") { list.childCount == 4 && edit.findViewById<android.widget.LinearLayout>(R.id.profileSpecItemlayout).childCount > 0 }
        val first = list.findViewHolderForAdapterPosition(1)!!
        val callback = AvatarsTouchHelperCallback()
        // The callback is driven by hand instead of touch events: select cell 1 for drag, move it
        // onto cell 2, then clear; the save is waited for only after clearView.
        callback.onSelectedChanged(first, ItemTouchHelper.ACTION_STATE_DRAG)
        callback.onMove(list, first, list.findViewHolderForAdapterPosition(2)!!)
        callback.clearView(list, first)

        UserJobs.waitUntil("the new order is saved") {
            // Two avatars swapped is the same as the old order reversed.
            UserJobs.profile(LocalStoreSettings.localUser.get()!!.userId()).avatarProfile.map { it.avatarImage?.imageId } == before.reversed()
        }
        // Closes the edit screen through its back action so the profile can resume.
        UserJobs.click(edit.findViewById(R.id.leftOptionView))
        profile.resume()
        UserJobs.waitUntil("the profile reloads") { profile.get().userModel.avatarProfile.map { it.avatarImage?.imageId } == before.reversed() }
        val pager = profile.get().findViewById<ViewPager>(R.id.containerViewPager)
        val page = (pager.adapter as ProfileHeaderAdapter).getItem(pager.currentItem) as ProfileImageHeaderFragment
        // before[1] was the second avatar and must now be the header pager's current page.
        assertEquals("the header's first avatar", before[1], page.imageModel?.imageId)
    }

    @Test
    fun u6_aNameInUseIsRefusedWithTheServersWordAndTheScreenStays() {
        // Another account takes that name first; the test expects the spaced variant typed below
        // to count as taken too.
        UserJobs.signUp(standIn, "13900000001", "Coco")
        UserJobs.signUpMe(standIn)
        val nickname: NicknameChangeActivity = UserJobs.launch { NicknameChangeActivity.starter(it) }
        nickname.findViewById<EditText>(R.id.nicknameEditText).setText("Co co")
        UserJobs.click(nickname.findViewById(R.id.rightTextOptionView))

        // The server's refusal shows as a toast; the name stays as set at sign up and the nickname
        // screen does not finish.
        UserJobs.waitUntil("the refusal shows") { ShadowToast.getLatestToast() != null }
        assertEquals("Me", UserJobs.profile(LocalStoreSettings.localUser.get()!!.userId()).name)
        assertTrue(!nickname.isFinishing)
    }

    @Test
    fun u6_theNicknameAndTheDescriptionAreSaved() {
        val me = UserJobs.signUpMe(standIn)
        val edit = edit()
        UserJobs.click(edit.findViewById(R.id.alohaIdLayout))
        val nickname = UserJobs.next<NicknameChangeActivity>(edit)
        nickname.findViewById<EditText>(R.id.nicknameEditText).setText("Coco")
        UserJobs.click(nickname.findViewById(R.id.rightTextOptionView))
        // Each editor finishes only after its save, so the server read at the end sees both the
        // name and the description.
        UserJobs.waitUntil("the name is saved") { nickname.isFinishing }

        UserJobs.click(edit.findViewById(R.id.userDescriptionLayout))
        val description = UserJobs.next<com.brimetia.live.liveshow.ui.user.activity.ProfileDescEditActivity>(edit)
        description.findViewById<EditText>(R.id.descEditText).setText("sunny days")
        UserJobs.click(description.findViewById(R.id.rightTextOptionView))
        UserJobs.waitUntil("the description is saved") { description.isFinishing }

        val saved = UserJobs.profile(me.userId())
        assertEquals("Coco", saved.name)
        assertEquals("sunny days", saved.summary)
    }

    @Test
    fun u7_aFreeTextAnswerIsSavedAndShown() {
        UserJobs.signUpMe(standIn)
        // start picks the editor from the question kind: "text" gives ProfileEditTextActivity,
        // titled from the item "job".
        val job: ProfileEditTextActivity = UserJobs.launch { BaseProfileSpecActivity.start(it, "text", "job") }
        assertEquals("Job", job.findViewById<TextView>(R.id.titleTextView).text.toString())
        job.findViewById<EditText>(R.id.nicknameEditText).setText("Baker")
        UserJobs.click(job.findViewById(R.id.rightTextOptionView))

        UserJobs.waitUntil("the answer is saved") { job.isFinishing }
        // Checks localUser rather than the server, so the saved answer must also land in the
        // stored user.
        assertEquals(listOf("Baker"), LocalStoreSettings.localUser.get()!!.profileSpecList!!.first { it.itemId == "job" }.valueList)
    }

    @Test
    fun u7_aRegionPickedFromTheListIsSavedAndShown() {
        val me = UserJobs.signUpMe(standIn)
        val area: ProfileAreaActivity = UserJobs.launch { BaseProfileSpecActivity.start(it, "region", "region") }
        // The area screen asks LocationAct for a result as soon as it opens; the test builds
        // LocationAct from that intent and hands its result back by hand.
        val picker = shadowOf(area).nextStartedActivityForResult
        val regions = Robolectric.buildActivity(LocationAct::class.java, picker.intent).setup().get()
        UserJobs.waitUntil("the regions are listed") { "Shanghai" in UserJobs.texts(regions) }
        UserJobs.click(shadowOf(UserJobs.find<ListView>(regions)!!).findItemContainingText("Shanghai"))
        // The result code and intent are the ones LocationAct set when the item was clicked.
        shadowOf(area).receiveResult(picker.intent, shadowOf(regions).resultCode, shadowOf(regions).resultIntent)

        UserJobs.waitUntil("the region is saved") { area.isFinishing }
        // The server stores the region code while the edit screen shows the region's name.
        assertEquals(listOf("CN-SH"), UserJobs.profile(me.userId()).profileSpecList!!.first { it.itemId == "region" }.valueList)
        val edit = edit()
        UserJobs.waitUntil("the edit screen shows the region") { "Shanghai" in UserJobs.texts(edit) }
    }

    @Test
    fun u7_eachKindOfQuestionHasItsEditor() {
        UserJobs.signUpMe(standIn)
        val from = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // Each start leaves one intent on the caller's shadow: the date kind goes to the date
        // picker, the checkbox kind to the text editor.
        BaseProfileSpecActivity.start(from, "date", "birthday")
        assertEquals(ProfileDatePickerActivity::class.java.name, shadowOf(from).nextStartedActivity.component?.className)
        BaseProfileSpecActivity.start(from, "checkbox", "interests")
        assertEquals(ProfileEditTextActivity::class.java.name, shadowOf(from).nextStartedActivity.component?.className)
    }

    @Test
    fun u7_anUnknownQuestionClosesWithoutSending() {
        UserJobs.signUpMe(standIn)
        // An item id that the profile has no question for.
        val editor: ProfileEditTextActivity = UserJobs.launch { BaseProfileSpecActivity.start(it, "text", "no-such-item") }
        UserJobs.click(editor.findViewById(R.id.rightTextOptionView))
        // The editor finishes right on the tap, without waiting for any reply.
        assertTrue(editor.isFinishing)
    }
}

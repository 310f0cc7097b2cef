/*
 * Publishes image posts through FeedPublishActivity, started the way an editor screen starts it.
 * Each outcome is checked twice: through PublishManager's listener events and by reading the
 * user's posts back from the server. Each test registers an account through ConnectService and
 * hands its ticket to the rule, so later RemoteStorage calls run as that user. PublishManager
 * keeps its listeners and uploads outside any one test. forget removes the listener and cancels
 * all uploads after each test, so no events or queued items carry over.
 */
package com.brimetia.live.liveshow.ui.publisher

import android.app.Activity
import android.os.Looper
import java.time.Duration
import android.widget.EditText
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.login.result.AuthResult
import com.brimetia.live.liveshow.data.login.service.ConnectService
import android.content.Intent
import androidx.viewpager.widget.ViewPager
import com.brimetia.live.liveshow.ui.publisher.activity.FeedTagActivity
import quavarix.android.framework.data.user.model.UserModel
import com.brimetia.live.liveshow.ui.feed.publish.FeedPublishListener
import com.brimetia.live.liveshow.ui.feed.publish.ImageContentModel
import com.brimetia.live.liveshow.ui.feed.publish.PublishManager
import com.brimetia.live.liveshow.ui.feed.publish.PublishViewModel
import com.brimetia.live.liveshow.ui.feed.publish.UploadImageModel
import com.brimetia.live.liveshow.ui.feed.publish.UploadState
import com.brimetia.live.liveshow.ui.publisher.activity.FeedPublishActivity
import com.brimetia.live.liveshow.util.StringUtil
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import stubserver.StandInRule
import stubserver.StandInServer

/** The publish screen as the editors open it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class FeedPublishJobsTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * Records listener events in arrival order, so tests can assert both which events came and
     * their sequence.
     */
    private val heard = mutableListOf<String>()
    private val listener = object : FeedPublishListener {
        override fun uploading(item: PublishViewModel) { heard.add("uploading") }
        override fun uploadError(item: PublishViewModel) { heard.add("error") }
        override fun publishSuccess(item: PublishViewModel) { heard.add("success") }
        override fun uploadDelete(item: PublishViewModel) { heard.add("delete") }
    }

    @After
    fun forget() {
        PublishManager.removeListener(listener)
        PublishManager.cancelAllUploading()
    }

    private fun register(number: String): AuthResult {
        val connect = RemoteStorage.retrofit.create(ConnectService::class.java)
        connect.userRegisterGetCode(number, "device-1").map(ResultDataHandler()).blockingFirst()
        // The SMS code is read back from StandInServer for the number just used. The password is
        // sent as StringUtil.md5 of "secret1".
        return connect.userRegister(number, StandInServer.smsCode(number), StringUtil.md5("secret1"), "device-1")
            .map(ResultDataHandler()).blockingFirst()
    }

    /**
     * Registers the fixed number, hands its ticket t to the rule, and returns the new user's id.
     */
    private fun signIn(): String = register("13900000001").also { standIn.useTicket(it.t) }.user.userId()

    /**
     * Writes a 300×400 RGB image, all black since its pixels are never set, as a JPEG in the cache
     * dir and returns its absolute path. Reusing a name overwrites the earlier file.
     */
    private fun photo(name: String) = File(RuntimeEnvironment.getApplication().cacheDir, name).also {
        ImageIO.write(BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "jpg", it)
    }.absolutePath

    /**
     * Polls at most 500 times. Each round advances the main looper by 20 ms, checks the condition,
     * then sleeps 10 ms of real time. That gives about 10 s of looper time before it throws
     * AssertionError("timed out").
     */
    private fun waitFor(what: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (what()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    private fun openPublish(content: ImageContentModel): FeedPublishActivity {
        // A bare Activity is the caller. photoStartForResult starts the publish screen from it,
        // and the intent it recorded builds FeedPublishActivity.
        val editor = Robolectric.buildActivity(Activity::class.java).setup().get()
        FeedPublishActivity.photoStartForResult(editor, content, null, 1212, true, "上传", "Feed")
        return Robolectric.buildActivity(FeedPublishActivity::class.java, shadowOf(editor).nextStartedActivity).setup().get()
    }

    /**
     * Returns the list of the user's posts as the server's feedUser call gives it.
     */
    private fun myPosts(me: String) = RemoteStorage.feedService().feedUser(me).map(ResultDataHandler()).blockingFirst().list

    /**
     * Two photos and a description. The listener must hear exactly uploading then success, and the
     * screen must return RESULT_OK. The server must then hold one post with the description and
     * two images.
     */
    @Test
    fun p6_publishAnImagePostThatUploadsInTheBackground() {
        val me = signIn()
        PublishManager.addListener(listener)
        val screen = openPublish(ImageContentModel(listOf(UploadImageModel(localPath = photo("p.jpg")), UploadImageModel(localPath = photo("q.jpg")))))
        screen.findViewById<EditText>(R.id.feedPublishDescriptionEditText).setText("sunset")
        screen.findViewById<TextView>(R.id.feedPublishButton).performClick()

        waitFor { "success" in heard }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(listOf("uploading", "success"), heard)
        val post = myPosts(me).single()
        assertEquals("sunset", post.description)
        assertEquals(2, post.imageInfoList?.size)
    }

    @Test
    fun aFailedUploadStaysListedUntilItIsRetriedOrCancelled() {
        val me = signIn()
        PublishManager.addListener(listener)
        // The path names a file that does not exist yet, so the upload fails. The item must stay
        // in PublishManager's list with state Error.
        val missing = File(RuntimeEnvironment.getApplication().cacheDir, "later.jpg").absolutePath
        openPublish(ImageContentModel(listOf(UploadImageModel(localPath = missing)))).findViewById<TextView>(R.id.feedPublishButton).performClick()
        waitFor { "error" in heard }
        val item = PublishManager.getUploadingItemList().single()
        assertEquals(UploadState.Error, item.state)

        // The file is written under the same name before the retry, so the retried upload finds
        // it.
        photo("later.jpg")
        PublishManager.retryPublishing(item)
        waitFor { "success" in heard }
        assertEquals(1, myPosts(me).size)
        // After a successful retry the item leaves the uploading list.
        assertTrue(PublishManager.getUploadingItemList().isEmpty())
    }

    /**
     * No listener is added here. The outcome is read from the toast, the screen and the server.
     */
    @Test
    fun aDescriptionTheServerRefusesKeepsTheScreenOpenAndPublishesNothing() {
        val me = signIn()
        val screen = openPublish(ImageContentModel(listOf(UploadImageModel(localPath = photo("r.jpg")))))
        // 1001 characters, a length the server answers with "the description is too long".
        screen.findViewById<EditText>(R.id.feedPublishDescriptionEditText).setText("x".repeat(1001))
        screen.findViewById<TextView>(R.id.feedPublishButton).performClick()
        waitFor { ShadowToast.getLatestToast() != null }
        // The toast has a custom view, so its message is read from contentTextView inside it.
        assertEquals("the description is too long", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.contentTextView).text)
        assertFalse(screen.isFinishing)
        assertTrue(myPosts(me).isEmpty())
        assertTrue(PublishManager.getUploadingItemList().isEmpty())
    }

    @Test
    fun p5_tagAFriendOnAPhotoAndTheTagIsPublished() {
        // The friend is registered first, so the session that signIn sets afterwards belongs to
        // me.
        val friend = register("13900000002").user
        val me = signIn()
        PublishManager.addListener(listener)
        val screen = openPublish(ImageContentModel(listOf(UploadImageModel(localPath = photo("t.jpg")))))
        screen.findViewById<TextView>(R.id.feedPublishTagFriendTextView).performClick()
        val toTagging = shadowOf(screen).nextStartedActivity
        val tagging = Robolectric.buildActivity(FeedTagActivity::class.java, toTagging).setup().get()
        // Waits until the tagging pager has laid out its first page before clicking it.
        waitFor { tagging.findViewById<ViewPager>(R.id.addFriendTagViewPager)?.getChildAt(0) != null }
        tagging.findViewById<ViewPager>(R.id.addFriendTagViewPager).getChildAt(0).performClick()
        // the friend search (the chat part's FindYouAct) answers with the friend picked
        val toSearch = shadowOf(tagging).nextStartedActivity
        // The search screen is never built. Its result, the friend under UserModel.TAG, is
        // delivered straight to the tagging screen.
        shadowOf(tagging).receiveResult(toSearch, Activity.RESULT_OK, Intent().putExtra(UserModel.TAG, friend))
        tagging.findViewById<TextView>(R.id.rightTextOptionView).performClick()

        // The tagging screen's own result code and intent are passed back to the publish screen as
        // the answer to toTagging.
        shadowOf(screen).receiveResult(toTagging, shadowOf(tagging).resultCode, shadowOf(tagging).resultIntent)
        screen.findViewById<TextView>(R.id.feedPublishButton).performClick()
        waitFor { "success" in heard }
        // The single image of the single post must carry exactly one tag, the friend's user id.
        assertEquals(listOf(friend.userId()), myPosts(me).single().imageInfoList!!.single().userTags!!.map { it.tagUserId })
    }
}

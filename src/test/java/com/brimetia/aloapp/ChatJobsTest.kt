/*
 * Robolectric tests that drive the app's inbox and chat screens against an in-process stub server,
 * and read that server's shared Inbox state to check what the app sent. Before each test, two
 * accounts are signed up and matched. openInbox signs in the first account and launches
 * MainActivity on the message page, and openChat clicks a session row and builds the ChatActivity
 * the click started. Screen state is read through the list adapters, and waitFor polls until
 * asynchronous loads and requests land.
 */
package com.brimetia.aloapp

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.brimetia.aloapp.ChatStandIn.Companion.loaded
import com.brimetia.aloapp.ChatStandIn.Companion.waitFor
import com.brimetia.aloapp.model.bean.InboxMessage
import com.brimetia.aloapp.model.bean.InboxMessageText
import com.brimetia.aloapp.model.bean.MessageSession
import com.brimetia.aloapp.ui.chat.activity.ChatActivity
import com.brimetia.aloapp.ui.contact.fragment.ContactListFragment
import androidx.fragment.app.FragmentManager
import com.brimetia.live.liveshow.ui.contact.activity.UnMatchSessionListActivity
import com.brimetia.live.liveshow.ui.contact.fragment.ContactPagerFragment
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import com.brimetia.live.liveshow.data.publish.PublishService
import java.io.ByteArrayOutputStream
import java.io.File
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.view.listener.ScreenShotListenerManager
import stubserver.Inbox
import stubserver.StandInRule
import stubserver.Store

/** The chat jobs (C1–C6) through the app's screens, on the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {
    /**
     * ChatStandIn is built on this rule and uses it to create, match and sign in accounts.
     */
    @get:Rule
    val standIn = StandInRule()
    private val users = ChatStandIn(standIn)
    private lateinit var ann: ChatStandIn.Account
    private lateinit var bob: ChatStandIn.Account

    /**
     * Runs before each test, so every test starts with two fresh accounts that are matched with
     * each other.
     */
    @Before
    fun twoMatchedUsers() {
        ann = users.signUp("13911000001")
        bob = users.signUp("13911000002")
        users.match(ann, bob)
    }

    /**
     * Finds the one stored session whose two members are exactly these accounts, in either order,
     * and copies its messages under the Store lock. The copy can then be read after the lock is
     * released, and single throws unless there is exactly one such session.
     */
    private fun messages(a: ChatStandIn.Account, b: ChatStandIn.Account) =
            synchronized(Store) { Inbox.sessions.values.single { setOf(it.a, it.b) == setOf(a.id, b.id) }.messages.toList() }

    /**
     * Signs in the first account before building the activity, so the inbox loads that account's
     * sessions.
     */
    private fun openInbox(): MainActivity {
        users.signIn(ann)
        val app = RuntimeEnvironment.getApplication()
        // setup drives the activity through create, start and resume, so the inbox list exists by
        // the time this returns.
        return Robolectric.buildActivity(MainActivity::class.java,
                ContactPagerFragment.newIntentForUrlJumper(app, ContactPagerFragment.ChatPagerType.Message)).setup().get()
    }

    /**
     * Only MessageSession items are returned, and any other items in the adapter are filtered out.
     */
    private fun sessions(main: Activity): List<MessageSession> {
        val adapter = main.findViewById<ListView>(R.id.contect_list_view).adapter
        return (0 until adapter.count).map { adapter.getItem(it) }.filterIsInstance<MessageSession>()
    }

    private fun openChat(main: Activity, with: ChatStandIn.Account): ChatActivity {
        val list = main.findViewById<ListView>(R.id.contect_list_view)
        // The inbox loads asynchronously, so this waits for the session to appear before it takes
        // the session's index.
        waitFor { sessions(main).any { it.itemId == with.id } }
        val position = sessions(main).indexOfFirst { it.itemId == with.id }
        // The click starts ChatActivity through an intent. Robolectric records that intent, and
        // the next line builds the activity from it.
        list.performItemClick(null, position, 0)
        return loaded(Robolectric.buildActivity(ChatActivity::class.java, shadowOf(main).nextStartedActivity).setup().get())
    }


    /**
     * A chat whose list has no adapter yet counts as showing nothing, so waitFor can poll this
     * before the first page arrives.
     */
    private fun shown(chat: ChatActivity): List<InboxMessage> {
        val adapter = chat.findViewById<ListView>(R.id.content_list).adapter ?: return emptyList()
        return (0 until adapter.count).map { adapter.getItem(it) }.filterIsInstance<InboxMessage>()
    }

    /** The row view that shows message in the chat's list. */
    private fun row(chat: ChatActivity, message: InboxMessage): View {
        val list = chat.findViewById<ListView>(R.id.content_list)
        // Measures and lays out the list at a fixed 480 by 4000 pixels so that ListView creates
        // child views for its rows. Without a layout pass, getChildAt has no rows to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        // Children exist only for the visible rows, headers included. So the message's index is
        // shifted by the header count and by the first visible position to get its child index.
        return list.getChildAt(shown(chat).indexOf(message) + list.headerViewsCount - list.firstVisiblePosition)
    }

    /**
     * Sends a message the way a user would: it fills the edit field, then clicks the send button.
     */
    private fun type(chat: ChatActivity, text: String) {
        chat.findViewById<EditText>(R.id.message_edit_view).setText(text)
        chat.findViewById<View>(R.id.chatSendImage).performClick()
    }

    /**
     * Clicks the item whose label equals item in the most recently created alert dialog, such as a
     * long-press menu.
     */
    private fun choose(item: String) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        shadowOf(dialog).clickOnItem(shadowOf(dialog).items.indexOf(item))
    }

    @Test
    fun c1_theInboxShowsAConversationWithItsUnreadCountAndDeletesIt() {
        users.sendText(bob, ann, "hi ann")
        val main = openInbox()
        waitFor { sessions(main).any { it.itemId == bob.id } }
        // The second account sent one message before the inbox opened, so the session must show
        // exactly one unread message.
        assertEquals(1, sessions(main).single { it.itemId == bob.id }.unread)

        val list = main.findViewById<ListView>(R.id.contect_list_view)
        val position = sessions(main).indexOfFirst { it.itemId == bob.id }
        // Calls the long-click listener directly with a null view. The dialog it opens is
        // confirmed through its positive button.
        list.onItemLongClickListener.onItemLongClick(list, null, position, 0)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { sessions(main).none { it.itemId == bob.id } }
        // The delete must reach the server: each stored message between the two accounts lists the
        // first account in deletedFor.
        assertTrue(messages(ann, bob).all { ann.id in it.deletedFor })
    }

    @Test
    fun c1_aRefreshWhileAPageIsLoadingShowsEachConversationOnce() {
        users.sendText(bob, ann, "hi ann")
        val main = openInbox()
        waitFor { sessions(main).any { it.itemId == bob.id } }
        val inbox = FragmentManager.findFragment<ContactListFragment>(main.findViewById(R.id.contect_list_view))
        // Two refreshes in a row, while the first may still be loading, must not leave the
        // conversation listed twice.
        inbox.onRefresh()
        inbox.onRefresh()
        waitFor { sessions(main).any { it.itemId == bob.id } }
        // Sleeping and then idling the main looper lets any late page response arrive before the
        // rows are counted. waitFor alone would return as soon as the row appeared.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, sessions(main).count { it.itemId == bob.id })
    }

    @Test
    fun c2_aChatOpenedFromTheInboxShowsItsMessagesAndMarksThemRead() {
        users.sendText(bob, ann, "hi ann")
        val chat = openChat(openInbox(), bob)
        waitFor { shown(chat).any { it is InboxMessageText && it.text == "hi ann" } }
        // Opening the chat must mark the received message read on the server, and single also
        // checks that it is the only message.
        waitFor { messages(ann, bob).single().read }
    }

    @Test
    fun c3_textACameraPhotoAndAPostCardAreSent() {
        users.sendText(bob, ann, "hi ann")
        val main = openInbox()
        val chat = openChat(main, bob)
        waitFor { shown(chat).isNotEmpty() }
        type(chat, "hello bob")
        waitFor { messages(ann, bob).any { it.senderId == ann.id && it.text == "hello bob" } }

        // Writes a real 40 by 30 JPEG into the activity's cache dir, so the path handed to the
        // chat points at a file that can be decoded.
        val photo = File(chat.cacheDir, "photo.jpg").also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        // Feeds the chat an activity result carrying the photo's file path under MEDIA_PATH.
        shadowOf(chat).callOnActivityResult(1212, 1, Intent().putExtra("MEDIA_PATH", photo.path))
        // The send view appears only after the result is handled, so the test waits for it before
        // clicking.
        waitFor { chat.findViewById<View>(R.id.send_message_view) != null }
        chat.findViewById<View>(R.id.send_message_view).performClick()
        waitFor { messages(ann, bob).any { it.senderId == ann.id && it.type == "inboxMessageImage" } }

        // Runs as the second account to upload a small PNG and publish a post with it, so the chat
        // can refer to a post that exists on the server. Both calls block on their first result,
        // and post!! fails the test if no post comes back.
        val post = users.asUser(bob) {
            val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
            val image = RemoteStorage.commonService().fileUploadImage(png.toRequestBody("application/octet-stream".toMediaType()), false)
                    .map(ResultDataHandler()).blockingFirst().image
            RemoteStorage.retrofit.create(PublishService::class.java).feedPublishImage(listOf(image.imageId), "a post", null, null, null, null, "{}")
                    .map(ResultDataHandler()).blockingFirst().post!!
        }
        // Opens a chat from the feed with the post attached. As in openChat, the activity is built
        // from the intent this call recorded.
        ChatActivity.startChatFromFeed(main, MessageSession(bob.user), post, 0L, null, null, null)
        val card = loaded(Robolectric.buildActivity(ChatActivity::class.java, shadowOf(main).nextStartedActivity).setup().get())
        type(card, "nice post")
        // The text typed in that chat must be stored as a post-referer message that carries the
        // post's id.
        waitFor { messages(ann, bob).any { it.senderId == ann.id && it.type == "inboxMessagePostReferer" && it.postId == post.postId } }
    }

    @Test
    fun c4_aSnapTextIsUnpackedOnTapAndAScreenshotOfItIsReported() {
        val snap = users.asUser(bob) {
            // Sends the snap straight through the session API as the second account, and keeps the
            // last message of the returned list as the snap.
            users.sessionApi.sendSnapTextMessage("secret", ann.id, 5, null, null, null, 0L).execute().body()!!.data.list.last()
        }
        val chat = openChat(openInbox(), bob)
        waitFor { shown(chat).any { it.itemId == snap.itemId } }
        // This is a lambda so that the row is looked up anew on each call, since the list may
        // rebind its child views once the snap is opened.
        val bubble = { row(chat, shown(chat).single { it.itemId == snap.itemId }) }
        // Before it is opened, the snap's bubble shows the click_to_view text instead of its
        // content.
        assertEquals(chat.getString(R.string.click_to_view), bubble().findViewById<TextView>(R.id.content_view).text.toString())
        bubble().findViewById<View>(R.id.text_content_layout).performClick()
        waitFor { bubble().findViewById<TextView>(R.id.content_view).text.toString() == "secret" }
        // Opening the snap must be recorded on the server, which gives the stored message an
        // unpackedAt time.
        assertTrue(messages(ann, bob).single { it.id == snap.itemId }.unpackedAt != null)

        // Reads the activity's private screenShotManager field, and that object's listener field,
        // by reflection. The test can then report a screenshot without a real one being taken.
        val screenShots = ChatActivity::class.java.getDeclaredField("screenShotManager").apply { isAccessible = true }.get(chat)
        val listener = screenShots.javaClass.getDeclaredField("listener").apply { isAccessible = true }.get(screenShots)
        (listener as ScreenShotListenerManager.OnScreenShotListener).onShot("/Screenshots/shot.png", false)
        // A screenshot reported while the chat is open must send a screen-capture notice from the
        // first account.
        waitFor { messages(ann, bob).any { it.senderId == ann.id && it.type == "inboxMessageScreenCaptureNotice" } }
    }

    @Test
    fun c5_anOwnMessageIsRecalledAndAReceivedOneDeleted() {
        users.sendText(bob, ann, "from bob")
        val chat = openChat(openInbox(), bob)
        type(chat, "oops")
        // Waits until the sent message carries an itemId as well as its text, so the long press
        // acts on a message the server has stored.
        waitFor { shown(chat).any { it is InboxMessageText && it.text == "oops" && it.itemId != null } }
        row(chat, shown(chat).single { it is InboxMessageText && it.text == "oops" }).findViewById<View>(R.id.text_content_layout).performLongClick()
        choose(chat.getString(R.string.revocation))
        // The recall keeps the message on the server with its cancel flag set, and the chat must
        // then drop it from the list.
        waitFor { messages(ann, bob).single { it.text == "oops" }.cancel }
        waitFor { shown(chat).none { it is InboxMessageText && it.text == "oops" } }

        // A received message goes through the same long-press menu, and the delete is stored by
        // adding the first account to the message's deletedFor.
        row(chat, shown(chat).single { it is InboxMessageText && it.text == "from bob" }).findViewById<View>(R.id.text_content_layout).performLongClick()
        choose(chat.getString(R.string.delete))
        waitFor { ann.id in messages(ann, bob).single { it.text == "from bob" }.deletedFor }
    }

    @Test
    fun c6_anUnmatchedConversationOpensFromItsPlaceholderRow() {
        // A third account that is not matched with the first, so its message lands in an unmatched
        // conversation.
        val carl = users.signUp("13911000003")
        users.sendText(carl, ann, "hello stranger")
        val main = openInbox()
        // Unmatched conversations appear in the inbox behind a placeholder session, which is found
        // by its type rather than by an account id.
        waitFor { sessions(main).any { it.type.type == "unmatchPlaceholderSession" } }
        main.findViewById<ListView>(R.id.contect_list_view).performItemClick(null, sessions(main).indexOfFirst { it.type.type == "unmatchPlaceholderSession" }, 0)
        val unmatched = Robolectric.buildActivity(UnMatchSessionListActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val rows = unmatched.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.unMatchSessionRecyclerView)
        waitFor { rows.adapter!!.itemCount == 2 }
        // Opening the unmatched list must bring the first account's unread count in that
        // conversation to zero on the server, read under the Store lock.
        waitFor { messages(ann, carl).let { _ -> synchronized(Store) { Inbox.sessions.values.single { carl.id in setOf(it.a, it.b) }.unread[ann.id] == 0 } } }
    }
}

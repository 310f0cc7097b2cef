/*
 * Robolectric tests for the rules under the chat screens: paging in earlier messages, a send the
 * server refuses, the recall time limit, the prompt to turn on notifications, a temporary
 * session's countdown, a malformed push and held snap images. The chat tests build ChatActivity
 * straight from an intent and read its list adapter. Server-side effects are checked in the stub
 * server's Inbox. waitFor polls for asynchronous results, and idling the main looper runs any
 * posted work.
 */
package com.brimetia.aloapp

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.brimetia.aloapp.ChatStandIn.Companion.waitFor
import com.brimetia.aloapp.model.bean.InboxMessage
import com.brimetia.aloapp.model.bean.InboxMessageText
import com.brimetia.aloapp.model.bean.MessageSession
import com.brimetia.aloapp.model.dto.MessageSessionDTO
import com.brimetia.aloapp.push.xinge.XingePushReceiver
import com.brimetia.aloapp.ui.chat.activity.ChatActivity
import com.brimetia.aloapp.ui.contact.adapter.ContactListAdapter
import com.brimetia.live.liveshow.ui.contact.fragment.ContactPagerFragment
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import javax.imageio.ImageIO
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import stubserver.StandInRule

/** The rules and error paths the chat jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class ChatRulesTest {
    @get:Rule
    val standIn = StandInRule()
    private val users = ChatStandIn(standIn)
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var ann: ChatStandIn.Account
    private lateinit var bob: ChatStandIn.Account

    @Before
    fun twoMatchedUsers() {
        ann = users.signUp("13944000001")
        bob = users.signUp("13944000002")
        users.match(ann, bob)
    }

    /** Bob's chat, once its first page is in (the list gets its adapter then). */
    private fun chatWithBob(): ChatActivity {
        // Signs in as the first account and builds the chat from an intent carrying the second
        // account's user model and session id, without going through the inbox.
        users.signIn(ann)
        return Robolectric.buildActivity(ChatActivity::class.java, Intent(app, ChatActivity::class.java)
                .putExtra(UserModel.TAG, bob.user).putExtra("CHAT_SESSION_ID", bob.id)).setup().get()
                .let(ChatStandIn::loaded)
    }

    /**
     * Returns the text of each text message in list order. A missing adapter means the first page
     * has not arrived yet, and gives an empty list.
     */
    private fun texts(chat: ChatActivity): List<String> {
        val adapter = chat.findViewById<ListView>(R.id.content_list).adapter ?: return emptyList()
        return (0 until adapter.count).map { adapter.getItem(it) }.filterIsInstance<InboxMessageText>().map { it.text }
    }

    @Test
    fun earlierMessagesComeInFrontAPageAtATimeUntilTheFirst() {
        (1..25).forEach { users.sendText(bob, ann, "m$it") }
        val chat = chatWithBob()
        // The first page holds the latest 20 messages, m6 to m25, so it starts at m6.
        waitFor { texts(chat).size == 20 }
        assertEquals("m6", texts(chat).first())
        // onBackRequested is the call here that loads the earlier page. The remaining five
        // messages go in front, bringing the list to all 25 in order.
        chat.onBackRequested()
        waitFor { texts(chat).size == 25 }
        assertEquals((1..25).map { "m$it" }, texts(chat))
        // With m1 already shown there is nothing earlier, so another request followed by idling
        // the looper must leave 25.
        chat.onBackRequested()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(25, texts(chat).size)
    }

    @Test
    fun aMessageTheServerRefusesStaysFailedAndItsReasonIsShown() {
        // The second account blocks the first, so the server refuses the message sent below.
        users.asUser(bob) { RemoteStorage.userService().userBlacklistBlock(ann.id).map(ResultDataHandler()).blockingFirst() }
        val chat = chatWithBob()
        chat.findViewById<EditText>(R.id.message_edit_view).setText("hello?")
        chat.findViewById<View>(R.id.chatSendImage).performClick()
        // The refusal reason from the server is shown in an alert dialog, with exactly this text.
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("you can't send messages to this user", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        val adapter = chat.findViewById<ListView>(R.id.content_list).adapter
        val sent = (0 until adapter.count).map { adapter.getItem(it) }.filterIsInstance<InboxMessageText>().single()
        // The refused message stays in the list, with its state set to Failure.
        assertEquals(InboxMessage.MessageState.Failure, sent.messageState)
    }

    @Test
    fun aMessageOlderThanTwoMinutesCanNoLongerBeRecalled() {
        val chat = chatWithBob()
        chat.findViewById<EditText>(R.id.message_edit_view).setText("old news")
        chat.findViewById<View>(R.id.chatSendImage).performClick()
        val adapter = chat.findViewById<ListView>(R.id.content_list)
        // Waits for the text to show and for an itemId on some message, which signals that the
        // server has stored the send.
        waitFor { texts(chat).contains("old news") && (0 until adapter.adapter.count).any { (adapter.adapter.getItem(it) as? InboxMessage)?.itemId != null } }
        val mine = (0 until adapter.adapter.count).map { adapter.adapter.getItem(it) }.filterIsInstance<InboxMessageText>().single()
        // Right after the send, the menu this call opens must offer revocation.
        chat.updateMessageState(mine, false)
        assertTrue(chat.getString(R.string.revocation) in shadowOf(ShadowAlertDialog.getLatestAlertDialog()).items.map { it.toString() })
        // Backdating the create time by 120 000 ms, the two minutes of the test name, must drop
        // revocation from the next menu.
        mine.createTimeMillis = System.currentTimeMillis() - 120_000
        chat.updateMessageState(mine, false)
        assertFalse(chat.getString(R.string.revocation) in shadowOf(ShadowAlertDialog.getLatestAlertDialog()).items.map { it.toString() })
    }

    @Test
    fun withSystemPushOffAndUnreadMailTheInboxAsksToTurnItOn() {
        users.sendText(bob, ann, "hi")
        // System notifications off plus an unread count of 1 in local storage are the two
        // conditions this test sets up for the prompt.
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        com.brimetia.live.liveshow.store.LocalStore.setChatUnreadCount(1)
        users.signIn(ann)
        val main = Robolectric.buildActivity(MainActivity::class.java,
                ContactPagerFragment.newIntentForUrlJumper(app, ContactPagerFragment.ChatPagerType.Message)).setup().get()
        val list = main.findViewById<ListView>(R.id.contect_list_view)
        // The prompt is shown as a header view of the inbox list.
        waitFor { list.headerViewsCount == 1 }
        // Clicking notYetTextView must remove the prompt header at once.
        main.findViewById<View>(R.id.notYetTextView).performClick()
        assertEquals(0, list.headerViewsCount)
        // Puts the stored unread count back to zero after the check.
        com.brimetia.live.liveshow.store.LocalStore.setChatUnreadCount(0)
    }

    @Test
    fun aTempSessionsTimeRunsDownWhileItsRowIsNotShown() {
        // A temporary session with a 90 000 ms countdown, stamped with the current time when it is
        // built.
        val session = MessageSession(MessageSessionDTO().apply {
            itemId = bob.id; type = "inboxSession"; sender = bob.user; updateTimeMillis = System.currentTimeMillis()
            temp = true; tempCountdownMillis = 90_000
        })
        // Idles the main looper for 40 s before any row exists, which advances Robolectric's
        // clock. The countdown is therefore measured from the session's time, not from when the
        // row is built.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(40))
        // The adapter gets null arguments and the one session, and getView with no convert view or
        // parent inflates a fresh row.
        val row = ContactListAdapter(app, null, null).apply { setDataList(listOf(session)) }.getView(0, null, null)
        // Starting from 90 s with 40 s already gone, the row must read 49 rather than 90.
        assertEquals("49", row.findViewById<TextView>(R.id.temp_chat_count_down_timer_view).text.toString())
    }

    @Test
    fun aPushThatIsNotJsonIsDropped() {
        users.signIn(ann)
        // The json field's value is an object cut off before its closing brace, so it is not valid
        // JSON and the receiver must post no notification.
        XingePushReceiver().onReceive(app, Intent().putExtra("custom_content", "{\"json\":\"{\\\"type\\\": \\\"InboxMessageNew\\\"\"}"))
        assertTrue(shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.isEmpty())
    }

    @Test
    fun aSnapImageIsFetchedAndShownOnlyOnceHeldAndUnpacked() {
        // A real 8 by 6 PNG, so the image can be decoded once it is fetched.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val snap = users.asUser(bob) {
            // Sent as the second account through the session API as a multipart image part. The
            // last message in the reply is taken as the snap.
            users.sessionApi.sendSnapImageMessage(MultipartBody.Part.createFormData("image", "a.png", png.toRequestBody()),
                    ann.id, 5, null, null, null, 0L).execute().body()!!.data.list.last()
        }
        val chat = chatWithBob()
        val list = chat.findViewById<ListView>(R.id.content_list)
        waitFor { list.adapter != null && (0 until list.adapter.count).any { (list.adapter.getItem(it) as? InboxMessage)?.itemId == snap.itemId } }
        chat.removeMessage((0 until list.adapter.count).map { list.adapter.getItem(it) }.single { (it as? InboxMessage)?.itemId == snap.itemId } as InboxMessage)
        // The hold opens it only once the image is fetched and its countdown shows.
        waitFor { chat.findViewById<View>(R.id.progress_layout)?.visibility == View.INVISIBLE && chat.findViewById<View>(R.id.snap_timer_view).visibility == View.VISIBLE }
        // Fetching the image and showing its countdown must not yet mark the snap unpacked on the
        // server.
        assertEquals(null, stubserver.Inbox.sessions.values.flatMap { it.messages }.single { it.id == snap.itemId }.unpackedAt)

        // Only the long press on the root layout, the hold, opens the snap: the image drawable
        // appears and the server records unpackedAt.
        chat.findViewById<View>(R.id.root_layout).performLongClick()
        waitFor { chat.findViewById<android.widget.ImageView>(R.id.snap_image_view).drawable != null }
        assertTrue(synchronized(stubserver.Store) { stubserver.Inbox.sessions.values.flatMap { it.messages }.single { it.id == snap.itemId }.unpackedAt != null })
    }
}

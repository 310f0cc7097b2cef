package com.brimetia.aloapp

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.brimetia.aloapp.ChatStandIn.Companion.waitFor
import com.brimetia.aloapp.model.bean.InboxMessage
import com.brimetia.aloapp.model.bean.InboxMessageText
import com.brimetia.aloapp.model.bean.MessageSession
import com.brimetia.aloapp.push.xinge.XingePushReceiver
import com.brimetia.aloapp.ui.chat.activity.ChatActivity
import com.brimetia.aloapp.ui.greet.activity.GreetListActivity
import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.data.inbox.type.InboxSessionType
import com.brimetia.live.liveshow.ui.contact.activity.UnMatchSessionListActivity
import com.brimetia.live.liveshow.ui.contact.adapter.FragmentPagerAdapter
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.ui.contact.fragment.ContactPagerFragment
import com.brimetia.live.liveshow.ui.feed.FeedStandIn.listTexts
import com.brimetia.live.liveshow.ui.feed.FeedStandIn.texts
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import com.brimetia.live.liveshow.ui.user.common.ListFragmentPagerFragment
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.storage.LocalStoreSettings
import stubserver.Inbox
import stubserver.StandInRule
import stubserver.Store

/** The inbox's unread counts (C1), the contact lists (C10) and push and realtime jobs (PU1–PU4), on the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class ContactsAndPushJobsTest {
    @get:Rule
    val standIn = StandInRule()
    private val users = ChatStandIn(standIn)
    /**
     * A getter, so each use reads the application that Robolectric sets up for the running test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var ann: ChatStandIn.Account
    private lateinit var bob: ChatStandIn.Account

    @Before
    fun twoMatchedUsers() {
        ann = users.signUp("13933000001")
        bob = users.signUp("13933000002")
        users.match(ann, bob)
    }

    /**
     * Collects RecyclerViews depth-first in child order. A RecyclerView's own children are not
     * searched, and any view that is neither a RecyclerView nor a ViewGroup adds nothing.
     */
    private fun recyclers(view: View): List<RecyclerView> = when (view) {
        is RecyclerView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { recyclers(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun notifications() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /**
     * A new-text-message push from the given account: sessionId is the sender's id, while
     * messageId and messageCount are fixed values.
     */
    private fun newMessagePush(from: ChatStandIn.Account, text: String) = push("ALOHA_PUSH_Notification_New_Message_Text", listOf("Bob", text, "Bob"),
            "type" to "InboxMessageNew", "sessionId" to from.id, "messageId" to "m1", "messageCount" to 1)

    /**
     * The payload is serialized twice: custom_content holds a JSON object whose json field is
     * itself a JSON string. That string carries pushId, notifyCount, the caller's fields and an
     * aps alert with locKey and its args.
     */
    private fun push(locKey: String, args: List<String>, vararg fields: Pair<String, Any>) = Intent(app, XingePushReceiver::class.java)
            .putExtra("custom_content", Gson().toJson(mapOf("json" to Gson().toJson(mapOf("pushId" to "p1", "notifyCount" to 1, *fields,
                    "aps" to mapOf("sound" to "default", "alert" to mapOf("loc-key" to locKey, "loc-args" to args)))))))

    @Test
    fun c10_theNewMatchesListShowsALikedUserAndOpensAChat() {
        users.signIn(ann)
        val main = Robolectric.buildActivity(MainActivity::class.java,
                ListFragmentPagerFragment.newIntentForUrlJumper(app, ListFragmentPagerFragment.ContactPagerType.ContactNew)).setup().get()
        val root = main.window.decorView
        // The new-matches list fills only after loading, so the wait is for any shown RecyclerView
        // with items, and the next line picks that same list.
        waitFor { recyclers(root).any { it.isShown && it.adapter!!.itemCount > 0 } }
        val list = recyclers(root).first { it.isShown && it.adapter!!.itemCount > 0 }
        // Lays the list out at 480 by 800 so it binds view holders; without a layout,
        // findViewHolderForAdapterPosition finds no holder at position 0.
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The tap must start a screen whose UserModel.TAG extra is bob, the one liked user.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(bob.id, (intent.getSerializableExtra(UserModel.TAG) as UserModel).userId())
    }

    private fun inbox() = Robolectric.buildActivity(MainActivity::class.java,
            ContactPagerFragment.newIntentForUrlJumper(app, ContactPagerFragment.ChatPagerType.Message)).setup().get()

    /**
     * The badge is read as text, so counts are compared as strings such as "3".
     */
    private fun badge(main: MainActivity) = main.findViewById<TextView>(R.id.mainTabContactBadge).text.toString()

    @Test
    fun c1_aColdStartShowsTheServersUnreadCountOnTheMessagesTabAndThePushOffPrompt() {
        // Three messages are sent before ann signs in, so the unread count exists only on the
        // server.
        repeat(3) { users.sendText(bob, ann, "hi ann $it") }
        users.signIn(ann)
        // Zeroing the local count means a badge of 3 can only come from the server on this cold
        // start.
        LocalStore.setChatUnreadCount(0)
        // Notifications are turned off, and the inbox list is then expected to carry exactly one
        // header, which the last assert counts.
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        val main = inbox()
        waitFor { badge(main) == "3" }
        assertEquals(1, main.findViewById<ListView>(R.id.contect_list_view).headerViewsCount)
    }

    @Test
    fun c1_withTheMessagesTabOpenANewMessageShowsAtOnceInItsRowAndTheBadge() {
        users.sendText(bob, ann, "hi ann")
        users.signIn(ann)
        // The test relies on this realtime connection to bring the second message into the already
        // open screen.
        standIn.connect(ann.id)
        val main = inbox()
        val list = main.findViewById<ListView>(R.id.contect_list_view)
        // Lays the list out before reading texts, because ListView creates row views only on
        // layout; each call reflects the adapter at that moment.
        fun rows() = texts(list.apply { measure(0, 0); layout(0, 0, 480, 800) })
        waitFor { rows().contains("hi ann") }
        users.sendText(bob, ann, "Lunch at noon?")
        waitFor { rows().contains("Lunch at noon?") }
        // After the second message, the row shows 2 unread and the badge matches.
        assertTrue(rows().contains("2"))
        assertEquals("2", badge(main))
    }

    @Test
    fun c10_pu3_theContactRouteAndAGreetTapSelectTheirPageWhileTheMessageTabIsOpen() {
        users.signIn(ann)
        val main = Robolectric.buildActivity(MainActivity::class.java,
                ContactPagerFragment.newIntentForUrlJumper(app, ContactPagerFragment.ChatPagerType.Message)).setup()
        // Page 1 of the pager is the contacts list fragment. Waiting for its view keeps the route
        // below from selecting a tab in a fragment that does not exist yet.
        val pager = main.get().findViewById<ViewPager>(R.id.contactViewPager)
        val contacts = (pager.adapter as FragmentPagerAdapter).getItem(1) as ListFragmentPagerFragment
        waitFor { contacts.view != null }
        // As Android hands a new intent to the main screen (singleTop): paused, the intent, resumed.
        fun deliver(intent: Intent) = main.pause().newIntent(intent).resume()

        // The router starts an intent instead of changing the screen, so the test hands that
        // intent back to the same activity.
        UrlRouter.openUrl(main.get(), "quavarix://contact/active")
        deliver(shadowOf(main.get()).nextStartedActivity)
        // Passes only once the pager shows the contacts page and the container holds the third
        // tab, which the next line expects to be labelled Active.
        waitFor { pager.currentItem == 1 && contacts.childFragmentManager.findFragmentById(R.id.fragmentContainerLayout) === contacts.thirdTabFragment }
        assertEquals("Active", contacts.requireView().findViewById<TextView>(R.id.thirdTabTextView).text.toString())

        // Puts the app in the background, the case in which a notification is expected. The
        // notification's content intent is then delivered to the main screen.
        AlohaLiveShow.hasActivityVisible = false
        XingePushReceiver().onReceive(app, push("ALOHA_PUSH_Notification_Greet_Message", listOf("Bob", "hello"), "type" to "GreetMessage", "fromUserId" to bob.id))
        deliver(shadowOf(notifications().single().contentIntent).savedIntent)
        // The greet tap must bring the pager back to the message page and start GreetListActivity.
        waitFor { pager.currentItem == 0 }
        assertEquals(GreetListActivity::class.java.name, shadowOf(main.get()).nextStartedActivity.component?.className)
    }

    @Test
    fun c10_pu2_theUnmatchedListOpenOverTheInboxShowsANewMessageItsPushBrings() {
        // A third account that is never matched with ann, so its session belongs to the unmatched
        // list.
        val cat = users.signUp("13933000003")
        users.sendText(cat, ann, "hi ann")
        users.signIn(ann)
        val main = Robolectric.buildActivity(MainActivity::class.java,
                ContactPagerFragment.newIntentForUrlJumper(app, ContactPagerFragment.ChatPagerType.Message)).setup()
        val inbox = main.get().findViewById<ListView>(R.id.contect_list_view)
        waitFor { texts(inbox.apply { measure(0, 0); layout(0, 0, 480, 800) }).contains("hi ann") }
        // Clicks the first row after the headers, and the intent that row starts is used to build
        // the unmatched list screen.
        inbox.performItemClick(inbox.getChildAt(inbox.headerViewsCount), inbox.headerViewsCount, 0)
        val open = shadowOf(main.get()).nextStartedActivity
        // Pauses and stops the main screen so the unmatched list is the one in front when the push
        // arrives.
        main.pause().stop()
        val list = Robolectric.buildActivity(UnMatchSessionListActivity::class.java, open).setup().get()
                .findViewById<RecyclerView>(R.id.unMatchSessionRecyclerView)
        waitFor { listTexts(list).contains("hi ann") }
        // The server gets the message before the push is delivered, so the text already exists
        // when the list reacts to the push.
        users.sendText(cat, ann, "Are you free?")
        XingePushReceiver().onReceive(app, newMessagePush(cat, "Are you free?"))
        waitFor { listTexts(list).contains("Are you free?") }
    }

    @Test
    fun pu1_theLoggedInStartRegistersTheDeviceAndBindsItsToken() {
        users.signIn(ann)
        AlohaLiveShow.applicationHelper.initGrpc()
        // Store is read under its own lock. A missing push map or token set casts to null, so
        // polling goes on until a non-empty set appears.
        waitFor { synchronized(Store) { (Store.user(ann.id).settings["push"] as? Map<*, *>)?.get("tokens") as? Set<*> }?.isNotEmpty() == true }
        // Exactly one token must be bound, and it must equal the token the app stored locally.
        assertEquals(LocalStoreSettings.xinGePushToken.get(),
                synchronized(Store) { ((Store.user(ann.id).settings["push"] as Map<*, *>)["tokens"] as Set<*>).single() })
    }

    @Test
    fun pu2_aNewMessagePushInTheBackgroundShowsANotification() {
        users.signIn(ann)
        AlohaLiveShow.hasActivityVisible = false
        XingePushReceiver().onReceive(app, newMessagePush(bob, "hi ann"))
        val notification = notifications().single()
        assertTrue(shadowOf(notification).contentText.toString().contains("hi ann"))
    }

    @Test
    fun pu2_aPushWithoutCustomContentIsIgnored() {
        users.signIn(ann)
        AlohaLiveShow.hasActivityVisible = false
        // An intent with no custom_content extra.
        XingePushReceiver().onReceive(app, Intent(app, XingePushReceiver::class.java))
        assertTrue(notifications().isEmpty())
    }

    @Test
    fun pu3_tappingTheNotificationOpensTheInboxAndClearsIt() {
        users.sendText(bob, ann, "hi ann")
        users.signIn(ann)
        AlohaLiveShow.hasActivityVisible = false
        XingePushReceiver().onReceive(app, newMessagePush(bob, "hi ann"))
        // The PendingIntent's saved intent is what the notification would launch, so building
        // MainActivity from it stands for the tap.
        val tap = shadowOf(notifications().single().contentIntent).savedIntent
        val main = Robolectric.buildActivity(MainActivity::class.java, tap).setup().get()
        // Elvis binds tighter than >, so a missing list or adapter counts as 0. Once rows appear,
        // the notification is expected to be gone.
        waitFor { main.findViewById<ListView>(R.id.contect_list_view)?.adapter?.count ?: 0 > 0 }
        assertTrue(notifications().isEmpty())
    }

    @Test
    fun pu4_theConnectorBringsANewMessageAndAReadReceiptIntoTheOpenChat() {
        users.signIn(ann)
        standIn.connect(ann.id)
        // Opens the chat on bob's session with his user model, and waits for the first page before
        // anything is sent.
        val chat = ChatStandIn.loaded(Robolectric.buildActivity(ChatActivity::class.java, Intent(app, ChatActivity::class.java)
                .putExtra(UserModel.TAG, bob.user).putExtra("CHAT_SESSION_ID", bob.id)).setup().get())
        val list = chat.findViewById<ListView>(R.id.content_list)
        // The InboxMessage items the chat adapter holds right now, skipping other item kinds; it
        // is empty until an adapter exists.
        fun shown() = list.adapter?.let { a -> (0 until a.count).map { a.getItem(it) }.filterIsInstance<InboxMessage>() } ?: emptyList()

        users.sendText(bob, ann, "are you there?")
        waitFor { shown().any { it is InboxMessageText && it.text == "are you there?" } }

        chat.findViewById<EditText>(R.id.message_edit_view).setText("yes")
        chat.findViewById<View>(R.id.chatSendImage).performClick()
        // The wait lasts until the sent message has an itemId, which markRead takes next.
        waitFor { shown().any { it is InboxMessageText && it.text == "yes" && it.itemId != null } }
        val mine = shown().single { it is InboxMessageText && it.text == "yes" }
        // Bob marks ann's message read under his own ticket. The realtime connection must then
        // clear isReceiverUnread on the very object the chat shows.
        users.asUser(bob) {
            users.sessionApi
                    .markRead(ann.id, arrayOf(mine.itemId), true).execute()
        }
        waitFor { !mine.isReceiverUnread }
    }
}

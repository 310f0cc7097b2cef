package com.brimetia.live.liveshow.ui.feed

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.brimetia.aloapp.ChatStandIn
import com.brimetia.aloapp.model.bean.InboxMessagePostReferer
import com.brimetia.aloapp.ui.chat.activity.ChatActivity
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.feed.FeedStandIn.click
import com.brimetia.live.liveshow.ui.feed.FeedStandIn.find
import com.brimetia.live.liveshow.ui.feed.FeedStandIn.texts
import com.brimetia.live.liveshow.ui.feed.FeedStandIn.listTexts
import com.brimetia.live.liveshow.ui.feed.FeedStandIn.waitFor
import com.brimetia.live.liveshow.ui.feed.activity.FeedDetailActivity
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import quavarix.android.framework.router.UrlRouter
import stubserver.Inbox
import stubserver.Post
import stubserver.StandInRule
import stubserver.Store

/** A post's detail screen, opened from the Feed tab or a post link: comments, likers, aloha. */
@RunWith(RobolectricTestRunner::class)
class FeedDetailTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * JUnit creates a new instance per test, so each test gets fresh users in Store.
     */
    private val me = FeedStandIn.user("Mia")
    private val ann = FeedStandIn.user("Ann")

    /** Taps Comment on the post in the Feed tab and opens the screen that asks for. */
    private fun openFromFeedTab(post: Post): FeedDetailActivity {
        FeedStandIn.signIn(standIn, me)
        val context = RuntimeEnvironment.getApplication()
        // Opens MainActivity on the Trend page of the Feed tab, whose list holds the post.
        val main = Robolectric.buildActivity(MainActivity::class.java,
                MainActivity.newIntentForUrlJumper(context, MainActivity.MainPagerType.Feed, "Trend")).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.trendFeedRecyclerView)
        waitFor("the post") { listTexts(list).contains(post.description) }
        // Clicks the first shown text equal to the Comment label; these tests put one post in the
        // trend list.
        click(list, main.getString(R.string.feed_comment))
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(FeedDetailActivity::class.java.name, intent.component?.className)
        // FeedStandIn.shown now points at the detail screen, so a timed-out wait reports its
        // texts.
        return Robolectric.buildActivity(FeedDetailActivity::class.java, intent).setup().get()
                .also { FeedStandIn.shown = { it.window.decorView } }
    }

    private fun comments(activity: FeedDetailActivity) = activity.findViewById<RecyclerView>(R.id.detailRecyclerView)

    private fun send(activity: FeedDetailActivity, text: String) {
        activity.findViewById<EditText>(R.id.commentInputEditText).setText(text)
        // Goes through FeedStandIn.tap, not performClick, so a send right after another click
        // isn't swallowed by the click guard.
        FeedStandIn.tap(activity.findViewById(R.id.sendImage))
    }

    @Test
    fun f3_ownPostShowsItsCommentsAndWhoLikedIt() {
        val post = FeedStandIn.post(me, "Lunch")
        FeedStandIn.comment(ann, post, "Looks good")
        // The like goes straight into the post, under the same Store lock FeedStandIn takes.
        synchronized(Store) { post.likes[ann.id] = System.currentTimeMillis() }

        val activity = openFromFeedTab(post)
        waitFor("the comments") { listTexts(comments(activity)).any { it.startsWith("Looks good") } }
        // One liker, one avatar, on the row that opens the likers' list.
        comments(activity).scrollToPosition(1)
        waitFor("the likers") { activity.findViewById<android.view.ViewGroup>(R.id.detailPraiseUserListLayout)?.childCount == 1 }
    }

    @Test
    fun f4_commentReplyAndDeleteOwnComment() {
        // The aloha is in Store before any screen opens, so the detail screen loads with it in
        // place.
        FeedStandIn.aloha(me, ann)
        val post = FeedStandIn.post(ann, "Lunch")
        val annComment = FeedStandIn.comment(ann, post, "First!")
        val activity = openFromFeedTab(post)
        waitFor("the comments") { listTexts(comments(activity)).any { it.startsWith("First!") } }

        send(activity, "Nice place")
        // The comment is checked in Store first and in the shown list second.
        waitFor("the comment on the server") { synchronized(Store) { Store.comments.values.any { it.userId == me.id && it.content == "Nice place" } } }
        waitFor("the comment shown") { listTexts(comments(activity)).any { it.startsWith("Nice place") } }

        // A tap on Ann's comment makes the next one a reply to it.
        find<View>(comments(activity)) { it.id == R.id.detailCommentLayout && texts(it).any { t -> t.startsWith("First!") } }!!.let { FeedStandIn.tap(it) }
        send(activity, "Thanks")
        // The reply's relatedCommentId must equal annComment's id.
        waitFor("the reply") { synchronized(Store) { Store.comments.values.any { it.content == "Thanks" && it.relatedCommentId == annComment.id } } }

        // A long press on one's own comment offers Delete, which asks once more.
        waitFor("the reply shown") { listTexts(comments(activity)).any { it.startsWith("Reply to Ann: Thanks") } }
        find<View>(comments(activity)) { it.id == R.id.detailCommentLayout && texts(it).any { t -> t.startsWith("Nice place") } }!!.performLongClick()
        // Item 0 of the long-press menu is taken as Delete, and the positive button of the dialog
        // that follows confirms it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Deletion is checked first in Store, then in the list.
        waitFor("the comment deleted") { synchronized(Store) { Store.comments.values.none { it.content == "Nice place" } } }
        waitFor("the comment gone") { listTexts(comments(activity)).none { it.startsWith("Nice place") } }
    }

    private fun openLink(main: MainActivity, post: Post): FeedDetailActivity {
        UrlRouter.openUrl(main, "quavarix://post/${post.id}")
        // Waits until the router has recorded a started activity instead of reading it at once.
        waitFor("the post detail") { shadowOf(main).peekNextStartedActivity() != null }
        val activity = Robolectric.buildActivity(FeedDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // Returns only once the aloha button is visible on the built screen.
        waitFor("the aloha button") { activity.findViewById<View>(R.id.feedDetailAlohaButton).isShown }
        return activity
    }

    /** Taps Message on the post: the chat opens with its author, and what is typed goes out after the post's card. */
    private fun messageTheAuthor(activity: FeedDetailActivity, post: Post, author: stubserver.User) {
        click(comments(activity), activity.getString(R.string.feed_message))
        // The chat is built from the intent the Message click recorded, and its title must be the
        // author's name.
        val chat = ChatStandIn.loaded(Robolectric.buildActivity(ChatActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get())
        assertEquals(author.name, chat.findViewById<TextView>(R.id.chat_for_view).text.toString())
        chat.findViewById<EditText>(R.id.message_edit_view).setText("hi")
        chat.findViewById<View>(R.id.chatSendImage).performClick()
        val list = chat.findViewById<ListView>(R.id.content_list)
        // The post's card is an InboxMessagePostReferer item in the chat list, matched by post id.
        waitFor("the card shown") { (0 until list.adapter.count).any { (list.adapter.getItem(it) as? InboxMessagePostReferer)?.post?.id == post.id } }
        // In Store, some inbox session must hold a message carrying the post id and addressed to
        // the author.
        waitFor("the card sent") { synchronized(Store) { Inbox.sessions.values.any { s -> s.messages.any { it.postId == post.id && it.receiverId == author.id } } } }
    }

    @Test
    fun f6_alohaTheAuthorOfAPostLinkAndMessageThem() {
        val post = FeedStandIn.post(ann, "Hello world")
        FeedStandIn.signIn(standIn, me)
        // A plain MainActivity without the Feed page, since this screen is reached by link.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val activity = openLink(main, post)
        val aloha = activity.findViewById<View>(R.id.feedDetailAlohaButton)

        FeedStandIn.tap(aloha)
        // Alohas are keyed by the ordered pair (from id, to id).
        waitFor("the aloha on the server") { synchronized(Store) { Store.alohas.containsKey(me.id to ann.id) } }
        // Once the aloha is sent, the button is no longer shown.
        assertTrue(!aloha.isShown)

        messageTheAuthor(activity, post, ann)
        val bob = FeedStandIn.user("Bob")
        val other = FeedStandIn.post(bob, "Dinner")
        // A second link, post and author run the message flow again from the same MainActivity.
        messageTheAuthor(openLink(main, other), other, bob)
    }

    @Test
    fun onSomeoneElsesPostAnotherUsersCommentCanOnlyBeReported() {
        FeedStandIn.aloha(me, ann)
        val post = FeedStandIn.post(ann, "Lunch")
        FeedStandIn.comment(FeedStandIn.user("Bob"), post, "Bob was here")
        val activity = openFromFeedTab(post)
        waitFor("the comment") { listTexts(comments(activity)).any { it.startsWith("Bob was here") } }
        // The only comment row is the other user's, and its long-press menu must list just Report.
        find<View>(comments(activity)) { it.id == R.id.detailCommentLayout }!!.performLongClick()
        assertEquals(listOf(activity.getString(R.string.report)), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).items.map { it.toString() })
    }
}

/*
 * Drives the notifications screen under Robolectric. Each test seeds notices or makes server
 * calls, then opens MainActivity on the Feed tab, taps the bell, and builds NotifyPagerActivity
 * from the intent that tap started. Every read and write of Store here holds Store's monitor. The
 * pager's pages are checked by index: 0 for alohas, 1 for comments and mentions, 2 for likes.
 * After the notify screen is built, FeedStandIn.shown is pointed at its decor view. The restart
 * test instead goes through AppRun, from sign-up to a launcher start.
 */
package com.brimetia.live.liveshow.ui.notify

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import androidx.viewpager.widget.ViewPager
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.ui.comment.NotifyCommentLayout
import com.brimetia.live.liveshow.ui.feed.FeedStandIn
import com.brimetia.live.liveshow.ui.feed.FeedStandIn.find
import com.brimetia.live.liveshow.ui.feed.FeedStandIn.texts
import com.brimetia.live.liveshow.ui.feed.FeedStandIn.waitFor
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import com.brimetia.live.liveshow.ui.startup.AppRun
import com.brimetia.live.liveshow.ui.startup.activity.LaunchRouterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.storage.LocalStoreSettings
import stubserver.Notice
import stubserver.Post
import stubserver.StandInRule
import stubserver.Store
import stubserver.User

/** The notifications screen, opened from the Feed tab's bell: alohas, comments and mentions, likes. */
@RunWith(RobolectricTestRunner::class)
class NotifyTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * notice() always addresses me.id, whoever the sender is. So me is the receiving account in
     * every seeded notice.
     */
    private val me = FeedStandIn.user("Mia")
    private val ann = FeedStandIn.user("Ann")

    /**
     * Appends a notice whose id comes from Store.nextId("n"). postId and commentId stay null
     * unless given, as for an aloha. Taking the id and adding the notice happen under one hold of
     * Store's lock. The expression's value is the Boolean from add, which callers ignore.
     */
    private fun notice(kind: String, from: User, postId: String? = null, commentId: String? = null) =
            synchronized(Store) { Store.notices.add(Notice(Store.nextId("n"), me.id, kind, from.id, postId, commentId)) }

    /** Taps the bell of the Feed tab, once what happens meanwhile is done, and opens the screen it asks for. */
    private fun openFromBell(meanwhile: (MainActivity) -> Unit = {}): NotifyPagerActivity {
        // Signs in as me before MainActivity is built, so the main screen starts under that
        // account.
        FeedStandIn.signIn(standIn, me)
        val context = RuntimeEnvironment.getApplication()
        // The url-jumper intent selects the Feed page with "Trend". setup() takes the activity
        // through create, start and resume.
        val main = Robolectric.buildActivity(MainActivity::class.java,
                MainActivity.newIntentForUrlJumper(context, MainActivity.MainPagerType.Feed, "Trend")).setup().get()
        // meanwhile runs against the live main screen before the bell is tapped, so it can raise
        // the bell's count first.
        meanwhile(main)
        FeedStandIn.tap(main.findViewById(R.id.notifyRootLayout))
        // nextStartedActivity returns the intent the tap started and removes it from the shadow's
        // queue.
        val intent = shadowOf(main).nextStartedActivity
        // shown is set to a lambda, so the decor view is read each time shown is called rather
        // than captured once.
        return Robolectric.buildActivity(NotifyPagerActivity::class.java, intent).setup().get()
                .also { FeedStandIn.shown = { it.window.decorView } }
    }

    /** Ann, signed in, aloha's the user, likes the post and comments on it "So cute". */
    private fun alohaLikeAndComment(user: User, post: Post) {
        FeedStandIn.signIn(standIn, ann)
        // Each call blocks on blockingFirst after ResultDataHandler unwraps the response, so the
        // aloha, the like and the comment reach the server in that order.
        RemoteStorage.userService().userMatchLike(user.id).map(ResultDataHandler()).blockingFirst()
        RemoteStorage.feedService().feedPraise(post.id).map(ResultDataHandler()).blockingFirst()
        RemoteStorage.feedService().postComment(post.id, null, "So cute").map(ResultDataHandler()).blockingFirst()
    }

    /** The notification tabs list Ann's aloha, her comment and her like, each when shown. */
    private fun listsAlohaCommentAndLike(activity: Activity) {
        // Only the aloha tab is checked through its own RecyclerView. The comment and like tabs
        // are checked through the pager's text after currentItem moves to 1 and then 2.
        val pager = activity.findViewById<ViewPager>(R.id.notifyViewPager)
        waitFor("the aloha") { texts(activity.findViewById(R.id.newAlohaNotifyRecyclerView)).contains("Ann") }
        pager.currentItem = 1
        waitFor("the comment") { texts(pager).contains("So cute") }
        pager.currentItem = 2
        waitFor("the like") { texts(pager).contains(activity.getString(R.string.notify_liked_your_post)) }
    }

    /**
     * Seeds one aloha from ann and one PostLike from a new user, and sets both local counts to 1.
     * Opening the screen must list both notices and clear their unread flags on the server. It
     * must also bring the local aloha count to 0.
     */
    @Test
    fun n1_alohaAndLikeNotificationsAreListedAndMarkedRead() {
        val post = FeedStandIn.post(me, "My cat")
        notice("aloha", ann)
        notice("PostLike", FeedStandIn.user("Bob"), post.id)
        LocalStore.setNotifyAlohaCount(1)
        LocalStore.setNotifyPostLikeCount(1)

        val activity = openFromBell()
        val alohaList = activity.findViewById<RecyclerView>(R.id.newAlohaNotifyRecyclerView)
        waitFor("the aloha") { texts(alohaList).contains("Ann") }
        // Polls under Store's lock until no aloha notice is unread.
        waitFor("alohas marked read") { synchronized(Store) { Store.notices.none { it.kind == "aloha" && it.unread } } }
        // Checked only after the server shows the alohas read.
        assertEquals(0, LocalStore.getNotifyAlohaCount())

        activity.findViewById<ViewPager>(R.id.notifyViewPager).currentItem = 2
        // The like notice is looked up by the sender's name anywhere in the window, not only in
        // the likes page.
        waitFor("the like") { texts(activity.window.decorView).contains("Bob") }
        assertTrue(texts(activity.window.decorView).contains(activity.getString(R.string.notify_liked_your_post)))
        // Like notices are marked read only after the likes tab has been shown and its row has
        // appeared.
        waitFor("likes marked read") { synchronized(Store) { Store.notices.none { it.kind == "PostLike" && it.unread } } }
    }

    /**
     * Seeds the same three kinds of notice, but leaves every LocalStore count untouched. The tabs
     * must still load and list them.
     */
    @Test
    fun n1_n2_notificationsAreListedWhenNoneIsCountedUnread() {
        val post = FeedStandIn.post(me, "My cat")
        notice("aloha", ann)
        // commentId is the id of a real comment on the post, made by FeedStandIn.comment.
        notice("PostComment", ann, post.id, FeedStandIn.comment(ann, post, "So cute").id)
        notice("PostLike", ann, post.id)

        listsAlohaCommentAndLike(openFromBell())
    }

    /**
     * The notices come from real server calls made by ann while the main screen is up. The bell
     * must reach 3 before it is tapped.
     */
    @Test
    fun n1_n2_anotherUsersAlohaLikeAndCommentRaiseTheBellAndFillTheTabsAtOnce() {
        val post = FeedStandIn.post(me, "My cat")
        val activity = openFromBell { main ->
            standIn.connect(me.id)
            alohaLikeAndComment(me, post)
            FeedStandIn.signIn(standIn, me)
            val bell = main.findViewById<TextView>(R.id.notifySubscriptTextView)
            // One aloha, one like and one comment make the bell text "3".
            waitFor("the bell's count") { bell.visibility == View.VISIBLE && bell.text.toString() == "3" }
        }
        listsAlohaCommentAndLike(activity)
    }

    @Test
    fun n1_n2_noticesMadeWhileTheAppWasClosedRaiseTheBellAndFillTheTabsAtTheNextStart() {
        // run.close() sits in finally, so the AppRun is closed even when a wait or assertion
        // throws.
        val run = AppRun()
        try {
            val account = run.signUp("13800000030")
            // account.first carries the signed-up user's id. The Store user fetched under the lock
            // lets FeedStandIn.post write a post for that account.
            val mia = synchronized(Store) { Store.user(account.first.userId()) }
            val post = FeedStandIn.post(mia, "My cat")
            alohaLikeAndComment(mia, post)

            // The returning user, with the server's settings that the last use stored, opens the app from the launcher.
            run.signIn(account)
            // The constants answer is fetched now and stored before the launcher start, as the
            // last session would have left it.
            LocalStoreSettings.constantsResult.set(RemoteStorage.commonService().constantsAndroid().map(ResultDataHandler()).blockingFirst())
            run.launch(LaunchRouterActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
            // Waits until the launcher route has started MainActivity.
            run.waitFor { run.lastStarted() == MainActivity::class.java.name }
            // The connector signed in from the launcher; its counts come before the main screen opens.
            run.waitFor { LocalStore.getNotifyCount() > 0 }
            // drainStarted() empties the started intents. last() is the MainActivity start awaited
            // above.
            val main = run.follow(run.drainStarted().last()) as MainActivity
            run.click(main.findViewById(R.id.mainTabFeed))
            val bell = main.findViewById<TextView>(R.id.notifySubscriptTextView)
            // The count here comes from the launcher start, not from a live connection made during
            // the test.
            run.waitFor { bell.visibility == View.VISIBLE && bell.text.toString() == "3" }

            run.click(main.findViewById(R.id.notifyRootLayout))
            // follow builds the activity for the intent the bell tap started. shown is then
            // pointed at it, so the list checks read that screen.
            val activity = run.follow(shadowOf(main).nextStartedActivity)
            FeedStandIn.shown = { activity.window.decorView }
            listsAlohaCommentAndLike(activity)
        } finally {
            run.close()
        }
    }

    /**
     * One comment notice and a local count of 1 for notices other than alohas and likes. The test
     * opens the reply panel from the comment row, sends a reply, and deletes it.
     */
    @Test
    fun n2_replyToACommentInlineAndDeleteTheReply() {
        val post = FeedStandIn.post(me, "My cat")
        val comment = FeedStandIn.comment(ann, post, "So cute")
        notice("PostComment", ann, post.id, comment.id)
        LocalStore.setNotifyWithoutAlohaPostLikeCount(1)

        val activity = openFromBell()
        activity.findViewById<ViewPager>(R.id.notifyViewPager).currentItem = 1
        // A lambda, so each call searches the pager again. The comments page's list may be absent
        // at first, and the wait below repeats until it is found with the comment's text.
        val list = { activity.findViewById<ViewPager>(R.id.notifyViewPager).let { find<RecyclerView>(it) { r -> r.id == R.id.dynamicNotifyRecyclerView && texts(r).contains("So cute") } } }
        waitFor("the comment notification") { list() != null }
        // The first row is the comment notification. Tapping it opens the reply panel.
        FeedStandIn.tap(list()!!.getChildAt(0))

        // The reply panel lists the replies to the comment; its input opens the editor that sends one.
        val root = activity.window.decorView
        // The panel is recognised by the with_people_session string formatted with "Ann".
        waitFor("the reply panel") { find<NotifyCommentLayout>(root)?.let { texts(it).contains(activity.getString(R.string.with_people_session, "Ann")) } == true }
        val input = find<EditText>(root) { it.id == R.id.commentInputEditText }!!
        // The input gets a raw ACTION_DOWN at (1, 1) rather than a click. The editor that opens is
        // then read as the latest dialog ShadowAlertDialog recorded.
        input.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        val dialog = ShadowAlertDialog.getLatestDialog()
        val editor = dialog.findViewById<EditText>(R.id.commentEditText)
        editor.setText("Thank you")
        FeedStandIn.tap(dialog.findViewById(R.id.commentEditSendImage))
        // The reply is found on the server by its text and by relatedCommentId equal to the
        // answered comment's id.
        waitFor("the reply on the server") { synchronized(Store) { Store.comments.values.any { it.content == "Thank you" && it.relatedCommentId == comment.id } } }

        waitFor("the reply shown") { texts(root).any { it.startsWith("Reply to Ann: Thank you") } }
        // Long-pressing the row that shows the reply opens a list dialog. clickOnItem(0) picks the
        // first entry, and the next wait requires that entry to delete the reply.
        find<View>(root) { it.id == R.id.detailCommentLayout && texts(it).any { t -> t.startsWith("Reply to Ann: Thank you") } }!!.performLongClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).clickOnItem(0)
        waitFor("the reply deleted") { synchronized(Store) { Store.comments.values.none { it.content == "Thank you" } } }
    }

    /**
     * Builds MainActivity from NotifyPagerActivity's url-jumper intent for LikeNotify.
     * MainActivity must pass it on to the notify screen, which must open on index 2, the likes
     * tab.
     */
    @Test
    fun aLikePushOpensTheLikesTabThroughTheFeedTab() {
        FeedStandIn.signIn(standIn, me)
        val context = RuntimeEnvironment.getApplication()
        val intent = NotifyPagerActivity.newIntentForUrlJumper(context, NotifyPagerActivity.NotifyPagerType.LikeNotify)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // peekNextStartedActivity does not remove the intent, so nextStartedActivity below still
        // returns it.
        waitFor("the notifications screen") { shadowOf(main).peekNextStartedActivity() != null }
        val notify = Robolectric.buildActivity(NotifyPagerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals(2, notify.findViewById<ViewPager>(R.id.notifyViewPager).currentItem)
    }
}

/*
 * Drives the main screen's Feed tab under Robolectric against the server and data held by
 * StandInRule and Store. It checks which posts the list shows, that the newest video plays, and
 * that liking, un-liking and deleting a post reach the server. Each test first seeds users and
 * posts, then opens MainActivity through openFeedTab or its own intent, and polls with waitFor
 * until the screen or Store reaches the expected state. Every direct Store read in this file holds
 * Store's monitor. Whenever a test builds an activity, it sets FeedStandIn.shown to a lambda that
 * returns that activity's decor view.
 */
package com.brimetia.live.liveshow.ui.feed

import android.graphics.SurfaceTexture
import android.net.Uri
import android.view.TextureView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.abtesthelper.FeedRecommendAbTestHelper
import com.brimetia.live.liveshow.ui.feed.FeedStandIn.click
import com.brimetia.live.liveshow.ui.feed.FeedStandIn.find
import com.brimetia.live.liveshow.ui.feed.FeedStandIn.texts
import com.brimetia.live.liveshow.ui.feed.FeedStandIn.listTexts
import com.brimetia.live.liveshow.ui.feed.FeedStandIn.waitFor
import com.brimetia.live.liveshow.ui.feed.layout.FeedVideoContentLayout
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import quavarix.android.framework.abtest.AbTestManager
import stubserver.StandInRule
import stubserver.Store

/** The Feed tab of the main screen: its list of posts and what a post in it offers. */
@RunWith(RobolectricTestRunner::class)
class FeedTabTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * me is the user every test signs in as, either through openFeedTab or, in f2, directly. ann
     * writes most of the posts, and tests that need her posts in me's feed call aloha(me, ann)
     * first.
     */
    private val me = FeedStandIn.user("Mia")
    private val ann = FeedStandIn.user("Ann")

    /**
     * Signs in before the activity is built, then fully sets up MainActivity from the URL-jumper
     * intent for the Feed pager with the argument "Trend". The tests then read
     * trendFeedRecyclerView from the returned activity.
     */
    private fun openFeedTab(): MainActivity {
        FeedStandIn.signIn(standIn, me)
        val context = RuntimeEnvironment.getApplication()
        return Robolectric.buildActivity(MainActivity::class.java,
                MainActivity.newIntentForUrlJumper(context, MainActivity.MainPagerType.Feed, "Trend")).setup().get()
                .also { FeedStandIn.shown = { it.window.decorView } }
    }

    /**
     * Looks the list up again on every call instead of caching it, so each waitFor poll reads
     * whatever view the activity currently holds under that id.
     */
    private fun list(activity: MainActivity) = activity.findViewById<RecyclerView>(R.id.trendFeedRecyclerView)

    /** The A/B groups a run fetched stay in the app's memory: a later test starts without them. */
    @After
    fun forgetAbGroups() = AbTestManager.clearAbTestCodeMap()

    /**
     * Of the four posts, two are by Ann, one by me and one by Bob, who gets no aloha from me. The
     * video is posted last, so it is the newest post.
     */
    @Test
    fun f1_feedTabListsTheFollowedAndOwnPostsAndPlaysTheTopVideo() {
        FeedStandIn.aloha(me, ann)
        FeedStandIn.post(ann, "Sunset at the pier")
        FeedStandIn.post(me, "My own breakfast")
        FeedStandIn.post(FeedStandIn.user("Bob"), "Not followed")
        val video = FeedStandIn.post(ann, "Dance clip", video = true)
        // Reads the url that Store recorded for the video and registers it with ShadowMediaPlayer
        // as a 3000 ms clip with no preparation delay. The shadow player needs media info for a
        // data source before it can prepare that source.
        val url = synchronized(Store) { Store.video(video.videoId)!!["url"] as String }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
                ShadowMediaPlayer.MediaInfo(3000, 0))

        val activity = openFeedTab()
        waitFor("the newest post") { texts(list(activity)).contains("Dance clip") }
        // The newest post, the video, was asked to play; it starts once its surface is there.
        val videoLayout = find<FeedVideoContentLayout>(list(activity))!!
        // The layout must already have set its surfaceTextureListener, or the !! throws. Calling
        // onSurfaceTextureAvailable with a new 40 by 30 SurfaceTexture is how the test makes the
        // surface appear.
        val texture = videoLayout.findViewById<TextureView>(R.id.postVideoTextureView)
        texture.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(false), 40, 30)
        waitFor("the video to play") { videoLayout.videoPlayState }

        // Once the video plays, the older followed post and me's own post must be listed as well,
        // and Bob's post must not be.
        val shown = listTexts(list(activity))
        assertTrue(shown.containsAll(listOf("Sunset at the pier", "My own breakfast")))
        assertFalse(shown.contains("Not followed"))
    }

    @Test
    fun f2_theRecommendPageListsOthersPosts() {
        // Registers an A/B test with one group and gives that group the config "Discover". The
        // test later expects that string both from showFeedRecommend() and as a page title.
        standIn.server.addAbTest("FeedRecommend_4.19.0", "FeedRecommend_4.19.0_A")
        standIn.server.setAbTestConfig("FeedRecommend_4.19.0_A", "Discover")
        FeedStandIn.post(ann, "Street food tour")
        FeedStandIn.post(FeedStandIn.user("Bob"), "Mountain hike")
        FeedStandIn.signIn(standIn, me)
        // The app asks for its A/B groups as it comes to the front (here on the Me tab); the Feed tab is built when first picked.
        val activity = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntentForUrlJumper(RuntimeEnvironment.getApplication(),
                MainActivity.MainPagerType.Setting)).setup().get()
        // Set by hand because this test builds its own activity instead of calling openFeedTab.
        FeedStandIn.shown = { activity.window.decorView }
        // The Feed tab is tapped only after the helper reports "Discover". Tapping earlier could
        // build the tab before the groups are known.
        waitFor("the A/B groups") { FeedRecommendAbTestHelper.showFeedRecommend() == "Discover" }
        FeedStandIn.tap(activity.findViewById(R.id.mainTabFeed))
        // Kept as a lambda so each poll looks the title layout up again after the tab has been
        // built.
        val titles = { activity.findViewById<android.view.View>(R.id.feedViewPagerTitleLayout) }
        waitFor("the Feed tab's two pages") { texts(titles()).contains("Discover") }
        // The title's own layout takes the tap (its text is not clickable).
        FeedStandIn.tap(find<android.widget.TextView>(titles()) { it.text.toString() == "Discover" }!!.parent as android.view.View)

        // Ann's and Bob's posts must both appear in the staggered grid, even though me has no
        // aloha with either author.
        val grid = { activity.findViewById<RecyclerView>(R.id.staggeredFeedRecyclerView) }
        waitFor("the recommended posts") { listTexts(grid()).containsAll(listOf("Street food tour", "Mountain hike")) }
    }

    @Test
    fun f5_likeAPostFromTheFeedAndTakeItBack() {
        FeedStandIn.aloha(me, ann)
        val post = FeedStandIn.post(ann, "Sunset at the pier")
        val activity = openFeedTab()
        waitFor("the post") { listTexts(list(activity)).contains("Sunset at the pier") }

        // click finds the target in the list by its label text. The second call uses the same
        // label, so it expects the label to be unchanged after liking.
        click(list(activity), activity.getString(R.string.feed_like))
        waitFor("the like on the server") { synchronized(Store) { me.id in post.likes } }
        // After the server records the like, the list must show the count "1".
        assertTrue(listTexts(list(activity)).contains("1"))

        click(list(activity), activity.getString(R.string.feed_like))
        waitFor("the like taken back") { synchronized(Store) { me.id !in post.likes } }
    }

    @Test
    fun f9_deleteOwnPostFromItsShareMenu() {
        // The post belongs to me, and the share menu is expected to offer delete for it.
        val post = FeedStandIn.post(me, "Delete me")
        val activity = openFeedTab()
        waitFor("the post") { listTexts(list(activity)).contains("Delete me") }

        click(list(activity), activity.getString(R.string.feed_share))
        // The latest dialog is fetched on every poll, because the menu may not be showing yet when
        // waitFor starts.
        val menu = { ShadowDialog.getLatestDialog()?.window?.decorView }
        waitFor("the share menu") { texts(menu()).contains(activity.getString(R.string.delete)) }
        click(menu(), activity.getString(R.string.delete))
        // Two waits run in order: first the server must drop the post, then the list must stop
        // showing it.
        waitFor("the post gone from the server") { synchronized(Store) { post.id !in Store.posts } }
        waitFor("the post gone from the list") { !listTexts(list(activity)).contains("Delete me") }
    }

    @Test
    fun aLikeTheServerRefusesIsTakenBack() {
        FeedStandIn.aloha(me, ann)
        val post = FeedStandIn.post(ann, "Soon gone")
        val activity = openFeedTab()
        waitFor("the post") { listTexts(list(activity)).contains("Soon gone") }
        // The post is removed from Store only after it is listed, so the like that follows targets
        // a post the server no longer has.
        synchronized(Store) { Store.posts.remove(post.id) }

        // The button is clicked directly so its state can be read at once. isSelected is already
        // true before any answer arrives.
        val like = find<android.widget.TextView>(list(activity)) { it.id == R.id.feedPraiseButton }!!
        like.performClick()
        assertTrue(like.isSelected)
        // After the refusal, selection is turned off and the shown count returns to "0".
        waitFor("the like taken back") { !like.isSelected }
        assertTrue(listTexts(list(activity)).contains("0"))
    }
}

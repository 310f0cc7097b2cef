package com.brimetia.live.liveshow.ui.feed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.amap.api.maps2d.MapView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.feed.FeedStandIn.click
import com.brimetia.live.liveshow.ui.feed.FeedStandIn.find
import com.brimetia.live.liveshow.ui.feed.FeedStandIn.texts
import com.brimetia.live.liveshow.ui.feed.FeedStandIn.listTexts
import com.brimetia.live.liveshow.ui.feed.FeedStandIn.waitFor
import com.brimetia.live.liveshow.ui.feed.activity.FeedDetailListActivity
import com.brimetia.live.liveshow.ui.feed.activity.HashTagFeedListActivity
import com.brimetia.live.liveshow.ui.feed.activity.MapActivity
import com.brimetia.live.liveshow.ui.feed.activity.PraisedFeedActivity
import com.brimetia.live.liveshow.ui.feed.activity.TaggedMeFeedActivity
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StandInRule
import stubserver.Store

/** The pages a post leads to: its hashtag, its place on a map; and the lists of posts I liked or am tagged in. */
@RunWith(RobolectricTestRunner::class)
class FeedPagesTest {
    @get:Rule
    val standIn = StandInRule()

    private val me = FeedStandIn.user("Mia")
    private val ann = FeedStandIn.user("Ann")

    /**
     * Signs in as me and opens MainActivity on the Trend page of the Feed tab.
     */
    private fun feedTab(): MainActivity {
        FeedStandIn.signIn(standIn, me)
        val context = RuntimeEnvironment.getApplication()
        return Robolectric.buildActivity(MainActivity::class.java,
                MainActivity.newIntentForUrlJumper(context, MainActivity.MainPagerType.Feed, "Trend")).setup().get()
                .also { FeedStandIn.shown = { it.window.decorView } }
    }

    @Test
    fun f7_aHashtagOpensItsPostsAndAPostOpensTheirStream() {
        // Only ann gets an aloha. Bob's post shares the hashtag, so its place in the stream comes
        // from the hashtag.
        FeedStandIn.aloha(me, ann)
        FeedStandIn.post(FeedStandIn.user("Bob"), "Bob's beach", hashtag = "beach")
        FeedStandIn.post(ann, "Ann's beach", hashtag = "beach")
        val main = feedTab()
        val list = main.findViewById<RecyclerView>(R.id.trendFeedRecyclerView)
        waitFor("the post") { listTexts(list).contains("Ann's beach") }
        // Clicks the first shown #beach text in the trend list.
        click(list, "#beach")
        val hashtag = Robolectric.buildActivity(HashTagFeedListActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val grid = hashtag.findViewById<RecyclerView>(R.id.hashTagFeedRecyclerView)
        // Waits for at least three items, one more than the two posts, then expects rank 1's text
        // among the grid's texts.
        waitFor("the hashtag's posts") { grid.adapter!!.itemCount >= 3 }
        assertTrue(texts(grid).contains(hashtag.getString(R.string.rank_number, 1)))

        // The tap goes to the parent of the first feedDetail view.
        FeedStandIn.tap(find<View>(grid) { it.id == R.id.feedDetail }!!.parent as View)
        val stream = Robolectric.buildActivity(FeedDetailListActivity::class.java, shadowOf(hashtag).nextStartedActivity).setup().get()
        FeedStandIn.shown = { stream.window.decorView }
        // The stream must hold both hashtag posts, whoever wrote them.
        waitFor("the stream") { listTexts(stream.findViewById(R.id.trendFeedRecyclerView)).containsAll(listOf("Ann's beach", "Bob's beach")) }

        // A hashtag link opens the same page.
        quavarix.android.framework.router.UrlRouter.openUrl(stream, "quavarix://hashtag/beach")
        // The link's last segment becomes the HashTagId extra of the next started activity.
        assertEquals("beach", shadowOf(stream).nextStartedActivity.getStringExtra("HashTagId"))
    }

    @Test
    fun f8_aPostsPlaceOpensTheMapThere() {
        // FeedStandIn.post gives any venue latitude 31.2 and longitude 121.5, so the map intent
        // must carry 31.2.
        FeedStandIn.post(me, "Coffee", venue = "Harbour Cafe")
        val main = feedTab()
        val list = main.findViewById<RecyclerView>(R.id.trendFeedRecyclerView)
        waitFor("the post") { listTexts(list).contains("Harbour Cafe") }
        click(list, "Harbour Cafe")
        val intent = shadowOf(main).nextStartedActivity
        val map = Robolectric.buildActivity(MapActivity::class.java, intent).setup().get()
        // Delta 0.0, so the latitude must match exactly.
        assertEquals(31.2, intent.getDoubleExtra("latitude", 0.0), 0.0)
        // A non-null map means the MapView was set up inside MapActivity.
        assertTrue(map.findViewById<MapView>(R.id.mapView).map != null)
    }

    @Test
    fun f10_postsILikedAndPostsImTaggedInOpenTheirStream() {
        val liked = FeedStandIn.post(ann, "Liked one")
        val tagged = FeedStandIn.post(ann, "Tagged one")
        synchronized(Store) {
            liked.likes[me.id] = System.currentTimeMillis()
            // The tag goes into Store in its raw form: user id, index, and anchor and center
            // positions of 0.5.
            tagged.tags.add(mutableMapOf("userId" to me.id, "index" to 0, "anchorX" to 0.5, "anchorY" to 0.5, "centerX" to 0.5, "centerY" to 0.5))
        }
        val main = feedTab()

        // The starter records its intent on main, and the screen is built from that intent.
        PraisedFeedActivity.starter(main)
        val praised = Robolectric.buildActivity(PraisedFeedActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val grid = praised.findViewById<RecyclerView>(R.id.feedRecyclerView)
        waitFor("the liked post") { find<View>(grid) { it.id == R.id.feedDetail } != null }
        // Tapping the item's parent opens the stream holding the liked post.
        FeedStandIn.tap(find<View>(grid) { it.id == R.id.feedDetail }!!.parent as View)
        val stream = Robolectric.buildActivity(FeedDetailListActivity::class.java, shadowOf(praised).nextStartedActivity).setup().get()
        FeedStandIn.shown = { stream.window.decorView }
        waitFor("the liked post in the stream") { listTexts(stream.findViewById(R.id.trendFeedRecyclerView)).contains("Liked one") }

        TaggedMeFeedActivity.starter(main)
        val taggedList = Robolectric.buildActivity(TaggedMeFeedActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val taggedGrid = taggedList.findViewById<RecyclerView>(R.id.feedRecyclerView)
        // Exactly one item: the tagged post, not the liked post that ann also wrote.
        waitFor("the tagged post") { taggedGrid.adapter!!.itemCount == 1 }
    }
}

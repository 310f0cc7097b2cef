/*
 * Exercises the Match tab's card stack, nearby list, new-match push, filters and search from real
 * screens against the StandInServer, and checks the results in Store. It drives Robolectric
 * directly. signIn() stores a user, registers a ticket for it, sets the local user and turns
 * location on. start() builds each activity and records its controller, so close() can destroy the
 * activities newest first. The card list in MatchUserAdapter is static, so it is cleared before
 * and after each test. waitFor advances the main looper in steps and reads state under the Store
 * lock. click waits out the button double-click guard.
 */
package com.brimetia.live.liveshow.ui.match

import android.Manifest
import android.app.Activity
import android.location.LocationManager
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.aloapp.push.PushMessageDeserializer
import com.brimetia.aloapp.push.PushTunnel
import com.brimetia.aloapp.ui.chat.activity.ChatActivity
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.greet.activity.GreetSendActivity
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import com.brimetia.live.liveshow.data.match.model.NearbyUserModel
import com.brimetia.live.liveshow.ui.match.adapter.MatchUserAdapter
import com.brimetia.live.liveshow.ui.match.adapter.NearByAdapter
import com.brimetia.live.liveshow.ui.match.fragment.MatchContainerFragment
import com.brimetia.live.liveshow.ui.match.viewmodel.NearbyVipRequiredViewModel
import com.brimetia.live.liveshow.ui.match.layout.MatchProfileLayout
import com.brimetia.live.liveshow.ui.search.SearchActivity
import com.brimetia.live.liveshow.ui.setting.activity.AreaListActivity
import com.brimetia.live.liveshow.ui.setting.activity.MatchFilterActivity
import com.brimetia.live.liveshow.ui.user.UserJobs
import com.brimetia.live.liveshow.ui.user.activity.ProfileActivity
import com.brimetia.live.liveshow.ui.user.activity.ProfileForMatchViewActivity
import com.brimetia.live.liveshow.view.widget.BottomLineTextView
import com.brimetia.live.liveshow.view.widget.SuperRangerBar
import com.brimetia.live.liveshow.view.widget.VipPurchaseGuidePageLayout
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.extension.getModel
import quavarix.android.framework.storage.LocalStoreSettings
import stubserver.StandInRule
import stubserver.StandInServer
import stubserver.Store
import stubserver.User

/** The Match tab's jobs (X1-X7) from the app's own screens against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MatchJobsTest {
    @get:Rule
    val standIn = StandInRule()
    private lateinit var me: User
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        // The card list is static and outlives activities, so it is emptied before the test
        // starts.
        MatchUserAdapter.clearUserList()
        StandInRule.animationsOff()
        me = person("Me")
        // Maps "ticket-me" to this user and makes the rule send that ticket, so the app's requests
        // act as me.
        synchronized(Store) { Store.tickets["ticket-me"] = me.id }
        standIn.useTicket("ticket-me")
        LocalStoreSettings.localUser.set(UserModel(id = me.id, name = me.name))
        LocalStoreSettings.privacyLocationPermissionGuide.set(false)
        // Both location permissions are granted and location is switched on, so the tab can load
        // cards; x1 turns location off to get the location prompt instead.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        location(true)
    }

    @After
    fun close() {
        // Destroys every started screen, newest first, skipping any already destroyed, so no
        // activity stays alive into the next test.
        started.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        MatchUserAdapter.clearUserList()
    }

    /** A stand-in user with a complete profile, standing near the others. */
    private fun person(name: String): User = synchronized(Store) {
        // Built under the Store lock because the server thread reads Store. Every person shares
        // the same birthday and coordinates, so all of them count as near one another.
        val user = User(Store.nextId("u")).apply {
            this.name = name
            specs["birthday"] = listOf("1995-05-05")
            latitude = 31.23
            longitude = 121.47
        }
        // Each person gets one empty 4x4 upload as an avatar, stored before the user is put into
        // Store.users.
        user.avatarIds.add(Store.upload(user.id, ByteArray(0), false, 4, 4).id)
        Store.users[user.id] = user
        user
    }

    private fun location(on: Boolean) {
        // Switches the LocationManager shadow on or off.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(on)
    }

    private fun waitFor(what: () -> Boolean) {
        // Polls for at most 10 seconds. Each round runs 100 ms of main-looper time, checks the
        // condition under the Store lock and sleeps 20 ms so that server threads can progress. If
        // the time runs out it throws AssertionError.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (synchronized(Store) { what() }) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** Clicks as a user does: buttons ignore a second click within 300 ms. */
    private fun click(activity: Activity, id: Int) = click(activity.findViewById<View>(id))

    private fun click(view: View) {
        // The 310 ms sleep lands 10 ms past the guard window. The second of looper time after the
        // click lets handlers and animations finish.
        Thread.sleep(310)
        view.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Makes the signed-in user a member, as only the stand-in's own call can. */
    private fun vip() {
        // Both the server's record and the local user are marked, so server answers and the app's
        // local checks agree.
        StandInServer.setVip(me.id)
        LocalStoreSettings.localUser.set(UserModel(id = me.id, name = me.name, vip = true))
    }

    /**
     * Filled by start() and read by close().
     */
    private val started = mutableListOf<ActivityController<*>>()

    /** Starts a screen as the app does; it is closed after the test, so it leaves no listener behind. */
    private fun <T : Activity> start(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup().also { started.add(it) }

    private fun startMain(): MainActivity = start(MainActivity::class.java).get()

    /**
     * Waits until exactly count cards are loaded and the swipe layout is shown, then returns the
     * same activity for chaining.
     */
    private fun cardsShown(main: MainActivity, count: Int): MainActivity {
        waitFor { MatchUserAdapter.modelList.size == count && main.findViewById<View>(R.id.swipeFlingLayout).isShown }
        return main
    }

    /**
     * Waits for the fault prompt and returns its title, which the x1 tests compare with the
     * expected string.
     */
    private fun promptTitle(main: MainActivity): String {
        waitFor { main.findViewById<View>(R.id.matchFaultPromptLayout).isShown }
        return main.findViewById<TextView>(R.id.promptTitleTextView).text.toString()
    }

    /**
     * Searches depth-first for a shown view of the given type. Because && binds tighter than ||, a
     * match is either the view itself or any of its descendants.
     */
    private fun shows(view: View, type: Class<*>): Boolean =
        type.isInstance(view) && view.isShown || view is ViewGroup && (0 until view.childCount).any { shows(view.getChildAt(it), type) }

    /**
     * Pops the next started intent, so every call uses one up.
     */
    private fun nextStarted(activity: Activity) = shadowOf(activity).nextStartedActivity

    @Test
    fun x1_cardsAreSwipedWithAlohaAndNope_andTheLastNopeIsUndone() {
        val ann = person("Ann")
        val bob = person("Bob")
        // Two people give two cards, with Ann's first, as the nope recorded on her shows.
        val main = cardsShown(startMain(), 2)

        // A nope on Ann records (me, Ann) in Store.nopes. The undo then brings the undo layout
        // into view.
        click(main, R.id.nopeButton)
        waitFor { (me.id to ann.id) in Store.nopes }
        click(main, R.id.cancelNopeButton)
        assertTrue(main.findViewById<View>(R.id.cancelNopeLayout).isShown)
        // An aloha on the restored card records the aloha, removes the nope and hides the undo
        // layout.
        click(main, R.id.alohaButton)
        waitFor { Store.aloha(me.id, ann.id) && (me.id to ann.id) !in Store.nopes }
        assertFalse(main.findViewById<View>(R.id.cancelNopeLayout).isShown)

        click(main, R.id.alohaButton)
        // Bob's card comes next.
        waitFor { Store.aloha(me.id, bob.id) }
    }

    @Test
    fun x1_withNothingNopedThereIsNothingToUndo() {
        person("Ann")
        val main = cardsShown(startMain(), 1)
        // With nothing noped, the undo keeps the layout hidden and shows a custom toast whose
        // content view holds the message.
        click(main, R.id.cancelNopeButton)
        assertFalse(main.findViewById<View>(R.id.cancelNopeLayout).isShown)
        assertEquals(main.getString(R.string.cant_cancel_nope), ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.contentTextView).text)
    }

    @Test
    fun x1_whenNobodyIsLeftTheTabSaysSo() {
        // Store holds no one besides me, so the prompt says every user has been browsed.
        val main = startMain()
        assertEquals(main.getString(R.string.browsed_all_users), promptTitle(main))
    }

    @Test
    fun x1_withoutTheServerTheTabOffersAReload() {
        // The server is stopped before launch, so loading fails with the connection prompt and a
        // reload action.
        standIn.server.stop()
        val main = startMain()
        assertEquals(main.getString(R.string.unable_to_connect_to_server), promptTitle(main))
        assertTrue(main.findViewById<View>(R.id.promptActionTextView).isShown)
    }

    @Test
    fun x1_withLocationOffTheTabAsksForLocationInsteadOfCards() {
        person("Ann")
        // Ann exists, but with location off no cards are loaded.
        location(false)
        val main = startMain()
        assertEquals(main.getString(R.string.unable_get_your_location), promptTitle(main))
        assertTrue(MatchUserAdapter.modelList.isEmpty())
    }

    @Test
    fun x2_aCardOpensItsFullProfile_whoseAlohaComesBackToTheStack() {
        val ann = person("Ann")
        RuntimeEnvironment.setQualifiers("xhdpi") // a phone wide enough for the card's tap tolerance
        val mainCtl = start(MainActivity::class.java)
        val main = cardsShown(mainCtl.get(), 1)
        val card = main.findViewById<MatchProfileLayout>(R.id.profileCardView)
        // Touches 2 px above the card's bottom edge at x = 10. A DOWN/UP pair with no movement
        // counts as a tap and opens the full profile.
        val y = card.height - 2f
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            card.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), it, 10f, y, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
        val intent = nextStarted(main)
        assertEquals(ProfileForMatchViewActivity::class.java.name, intent.component?.className)

        // The main screen is paused while the profile is in front and resumed afterwards, after
        // which the aloha is found in Store. The profile finishes itself once aloha is pressed.
        mainCtl.pause()
        val profile = start(ProfileForMatchViewActivity::class.java, intent).get()
        click(profile, R.id.alohaButton)
        assertTrue(profile.isFinishing)
        mainCtl.resume()
        waitFor { Store.aloha(me.id, ann.id) }
    }

    @Test
    fun x3_aNewMatchPushShowsTheMatchCard_andStartChatOpensTheChat() {
        val ann = person("Ann")
        val main = startMain()
        // Feeds a NewMatch push for Ann through the app's push handler. The match card's title
        // then contains her name.
        PushMessageDeserializer.handlePushMessage(
            """{"type":"NewMatch","userId":"${ann.id}","pushId":"p1","notifyCount":1,"aps":{}}""", main, PushTunnel.Xiaomi)
        waitFor { main.findViewById<TextView>(R.id.matchTitleTextView)?.text?.contains("Ann") == true }

        click(main, R.id.startChatTextView)
        // The match card's start-chat action opens ChatActivity.
        assertEquals(ChatActivity::class.java.name, nextStarted(main).component?.className)
    }

    private fun nearby(main: MainActivity): RecyclerView {
        // Switches to the nearby tab and waits until its first row is bound.
        click(main, R.id.aroundTabLayout)
        val list = main.findViewById<RecyclerView>(R.id.userRecyclerView)
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        return list
    }

    @Test
    fun x4_nearbyListsTheUsersAround() {
        person("Ann")
        person("Bob")
        val list = nearby(startMain())
        // Only NearbyUserModel rows are kept, so any other row types are ignored.
        val users = (list.adapter as NearByAdapter).modelList.filterIsInstance<NearbyUserModel>()
        assertEquals(setOf("Ann", "Bob"), users.map { it.name }.toSet())
    }

    @Test
    fun x4_theNearbyRouteOpensTheNearbyTab() {
        person("Ann")
        // Starts MainActivity with the route intent for the Near tab. The tab header's checked
        // state shows which tab was picked.
        val route = MatchContainerFragment.newIntentForUrlJumper(app, MatchContainerFragment.MatchTabType.Near)
        val main = start(MainActivity::class.java, route).get()
        waitFor { main.findViewById<RecyclerView>(R.id.userRecyclerView)?.findViewHolderForAdapterPosition(0) != null }
        assertTrue(main.findViewById<BottomLineTextView>(R.id.aroundTabLayout).isChecked)
    }

    @Test
    fun x4_beyondTheFreeUsersNearbyIsBehindTheVipGate() {
        // With eight people and no membership, the adapter holds a single
        // NearbyVipRequiredViewModel row and no user rows. Tapping it opens the purchase guide.
        repeat(8) { person("P$it") }
        val main = startMain()
        val list = nearby(main)
        assertEquals(listOf(NearbyVipRequiredViewModel::class.java), (list.adapter as NearByAdapter).modelList.map { it.javaClass })
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.nearbyGetVipLayout).performClick()
        waitFor { shows(main.window.decorView, VipPurchaseGuidePageLayout::class.java) }
    }

    @Test
    fun x4_aVipSeesEveryoneNearby() {
        repeat(8) { person("P$it") }
        // After vip(), all eight people are listed.
        vip()
        val list = nearby(startMain())
        assertEquals(8, (list.adapter as NearByAdapter).modelList.filterIsInstance<NearbyUserModel>().size)
    }

    @Test
    fun x5_aNearbyUsersCardSaysAloha_thenHello() {
        val ann = person("Ann")
        val main = startMain()
        // Tapping the first row opens that user's card on the main screen.
        nearby(main).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor { main.findViewById<View>(R.id.alohaImage)?.isShown == true }

        click(main, R.id.alohaImage)
        // After my aloha, the card offers a say-hello button that opens GreetSendActivity.
        waitFor { Store.aloha(me.id, ann.id) && main.findViewById<View>(R.id.sayHelloButton).isShown }
        click(main, R.id.sayHelloButton)
        assertEquals(GreetSendActivity::class.java.name, nextStarted(main).component?.className)
    }

    @Test
    fun x5_whenTheyHadSaidAlohaFirstTheCardOpensTheChat() {
        val ann = person("Ann")
        // Stores an aloha from Ann to me beforehand, so my aloha makes the match mutual and the
        // card offers chat instead.
        synchronized(Store) { Store.alohas[ann.id to me.id] = 1L }
        val main = startMain()
        nearby(main).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor { main.findViewById<View>(R.id.alohaImage)?.isShown == true }

        click(main, R.id.alohaImage)
        waitFor { main.findViewById<View>(R.id.startChatButton).isShown }
        click(main, R.id.startChatButton)
        // The chat screen may start asynchronously, so the test waits for an intent before popping
        // it.
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(ChatActivity::class.java.name, nextStarted(main).component?.className)
    }

    /** The filter screen, opened from the Match tab's filter icon, with its rows loaded. */
    private fun filters(main: MainActivity): MatchFilterActivity {
        // MatchFilterActivity is started from the filter icon's intent. The wait for row 3 makes
        // sure rows 1 and 3 can be read.
        click(main, R.id.matchImageView)
        val filter = start(MatchFilterActivity::class.java, nextStarted(main)).get()
        waitFor { filter.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(3) != null }
        return filter
    }

    /** A row of the filter screen: 1 is the region, 3 the age. */
    private fun row(filter: MatchFilterActivity, position: Int) =
        filter.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(position)!!.itemView

    private fun touch(view: View, action: Int, x: Float) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, view.height / 2f, 0))
    }

    @Test
    fun x6_theFiltersAreSaved_andRoamingIsBehindTheVipGate() {
        val main = startMain()
        val filter = filters(main)
        // Without membership, tapping the region row shows the purchase guide.
        row(filter, 1).findViewById<View>(R.id.chooseAreaItemLayout).performClick()
        waitFor { shows(filter.window.decorView, VipPurchaseGuidePageLayout::class.java) }

        // Saving unchanged filters stores the default age range 18 to 60 on the server and keeps
        // recommendation on.
        click(filter, R.id.rightTextOptionView)
        waitFor { me.settings["filter.filterAge"] == listOf("18", "60") && filter.isFinishing }
        assertEquals(true, LocalStoreSettings.matchSettingResult.get()?.useRecommend)
    }

    @Test
    fun x6_aVipsAgeRangeIsSaved_andShownWhenTheFiltersOpenAgain() {
        vip()
        val main = startMain()
        val filter = filters(main)
        val age = row(filter, 3)
        // The age row is expanded before its bar is used.
        click(age.findViewById<View>(R.id.rangeTitleBarLayout))
        // The upper thumb is dragged left until the label reads "Up to 34".
        val bar = age.findViewById<SuperRangerBar>(R.id.rangeBar)
        val label = age.findViewById<TextView>(R.id.contentTextView)
        val upTo34 = filter.getString(R.string.range_max, 34, "")
        // Starts at the right edge and moves left one pixel per MOVE event until the label
        // matches, stopping at x = 0 at the latest.
        var x = bar.width - 1f
        touch(bar, MotionEvent.ACTION_DOWN, x)
        while (label.text.toString() != upTo34 && x > 0) touch(bar, MotionEvent.ACTION_MOVE, --x)
        touch(bar, MotionEvent.ACTION_UP, x)
        click(filter, R.id.rightTextOptionView)
        waitFor { me.settings["filter.filterAge"] == listOf("18", "34") && filter.isFinishing }

        // Reopening the filters reads the saved range back into the age label.
        assertEquals(upTo34, row(filters(main), 3).findViewById<TextView>(R.id.contentTextView).text.toString())
    }

    @Test
    fun x6_aVipRoamsToARegionPickedFromTheList_whichIsSavedAndShown() {
        vip()
        val main = startMain()
        val filter = filters(main)
        click(row(filter, 1).findViewById<View>(R.id.chooseAreaItemLayout))
        // The area list starts from the filter screen's next intent. Picking the Shanghai row
        // closes it.
        val areas = start(AreaListActivity::class.java, nextStarted(filter)).get()
        click(UserJobs.row(areas.findViewById(R.id.recyclerView), "Shanghai"))
        assertTrue(areas.isFinishing)
        click(filter, R.id.rightTextOptionView)
        // The region is saved on the server as "CN-SH".
        waitFor { me.settings["filterRegion"] == "CN-SH" && filter.isFinishing }

        val region = row(filters(main), 1).findViewById<View>(R.id.chooseAreaItemLayout)
        // Reopening the filters shows the chosen region's name.
        assertEquals("Shanghai", region.findViewById<TextView>(R.id.valueTextView).text.toString())
    }

    @Test
    fun x7_searchFindsUsersByName_andOpensTheirProfile() {
        val ann = person("Annabel")
        person("Bob")
        val main = startMain()
        click(main, R.id.searchImageView)
        val search = start(SearchActivity::class.java, nextStarted(main)).get()
        // "anna" matches "Annabel" whatever the case, and does not match Bob, so exactly one row
        // is listed.
        search.findViewById<EditText>(R.id.searchEditText).setText("anna")
        click(search, R.id.searchTextView)
        val list = search.findViewById<RecyclerView>(R.id.searchRecyclerView)
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        assertEquals(1, list.adapter?.itemCount)

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val profile = nextStarted(search)
        assertEquals(ProfileActivity::class.java.name, profile.component?.className)
        // The profile intent carries a UserModel whose id is Ann's.
        assertEquals(ann.id, profile.getModel(UserModel::class.java)?.userId())

        // A term with no matches shows the empty text and leaves zero rows.
        search.findViewById<EditText>(R.id.searchEditText).setText("nobody")
        click(search, R.id.searchTextView)
        waitFor { search.findViewById<View>(R.id.searchEmptyTextView).isShown }
        assertEquals(0, list.adapter?.itemCount)
    }
}

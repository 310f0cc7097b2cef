/*
 * Runs the app's live-show flows end to end under Robolectric: the Live tab's lists, a viewer's
 * room (comments, gifts, follows, shares, reports, co-hosting, the floating window) and a host's
 * broadcast (preparation, co-host requests, muting, PK battles, ending). Each test seeds users and
 * shows into Store and Live, and signIn makes me the signed-in user first. Activities are built
 * from the intents the app itself starts, taken off the previous activity's shadow. Other users
 * act through asUser, which swaps the request ticket and then restores me's. waitFor checks
 * progress by idling the main looper and testing a condition under Store's lock, and disconnect
 * stops the connector and streaming engine after each test.
 */
package com.brimetia.live.liveshow.ui.liveshow

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.live.liveshow.R
import android.content.Context
import com.brimetia.live.liveshow.ui.liveshow.utils.MiniLiveShow
import com.brimetia.live.liveshow.ui.liveshow.wrapper.MiniLiveShowWrapper
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import android.Manifest
import android.location.Location
import android.location.LocationManager
import com.brimetia.live.liveshow.ui.liveshow.adapter.LiveLisaPagerAdapter
import android.os.Bundle
import com.brimetia.aloapp.wxapi.WXEntryActivity
import com.brimetia.live.liveshow.ui.liveshow.activity.LiveShowForActorActivity
import com.brimetia.live.liveshow.ui.liveshow.activity.OpenLiveShowActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import android.content.DialogInterface
import com.brimetia.live.liveshow.data.connector.LiveConnectPushStreamStartMessage
import com.brimetia.live.liveshow.event.grpc.ConnectorMessageEvent
import com.brimetia.live.liveshow.framework.zego.ZegoLiveEntity
import com.brimetia.live.liveshow.ui.liveshow.fragment.StartConnectFragment
import com.brimetia.live.liveshow.view.barrage.BarrageView
import com.brimetia.live.liveshow.ui.share.view.ShareLinkTextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertTrue
import com.brimetia.live.liveshow.ui.share.ShareMenuFragment
import com.brimetia.live.liveshow.ui.share.view.ShareWeChatTextView
import quavarix.android.framework.ui.web.activity.WebActivity
import stubserver.Accounts
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.brimetia.live.liveshow.event.liveShow.LiveShowStartEvent
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.ui.liveshow.activity.TransparentStartLiveShowActivity
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import quavarix.android.framework.extension.getModel
import quavarix.android.framework.router.UrlRouter
import com.brimetia.live.liveshow.data.live.service.LiveShowService
import com.brimetia.live.liveshow.service.GrpcConnectorService
import com.brimetia.live.liveshow.store.NetworkStore
import com.brimetia.live.liveshow.ui.liveshow.activity.LiveStarter
import com.brimetia.live.liveshow.ui.liveshow.activity.LiveshowOpenSource
import com.brimetia.live.liveshow.ui.liveshow.fragment.LiveShowFragment
import com.brimetia.live.liveshow.ui.liveshow.viewmodel.CommentMessageViewModel
import com.brimetia.live.liveshow.ui.liveshow.viewmodel.GiftMessageViewModel
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import io.reactivex.Observable
import org.junit.After
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.Result
import quavarix.android.framework.network.result.ResultDataHandler
import stubserver.Connector
import stubserver.StandInServer
import com.brimetia.live.liveshow.ui.liveshow.activity.LiveShowPagerActivity
import com.brimetia.live.liveshow.ui.liveshow.fragment.LiveHomeFragment
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import java.time.Duration
import com.brimetia.live.liveshow.data.live.model.LiveShowModel
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.storage.LocalStoreSettings
import stubserver.Live
import stubserver.Show
import stubserver.StandInRule
import stubserver.Store
import stubserver.User

/** The live jobs (L1-L13) from the app's own screens against the stand-in server, then the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class LiveJobsTest {
    @get:Rule
    val standIn = StandInRule()
    /**
     * lateinit because me is created in signIn, before each test, rather than at construction.
     */
    private lateinit var me: User
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        // The ticket maps to me's id in Store and becomes the one the rule's server uses. The
        // app's local user is set to the same id and name, so the server and the app agree on who
        // is signed in.
        me = person("Me")
        synchronized(Store) { Store.tickets["ticket-me"] = me.id }
        standIn.useTicket("ticket-me")
        LocalStoreSettings.localUser.set(UserModel(id = me.id, name = me.name))
    }

    /**
     * The whole body holds Store's lock, so drawing the next id and inserting the user happen
     * together. Each user gets a birthday spec and exactly one avatar, an empty upload. liveShow
     * needs that avatar, because first() throws on an empty list.
     */
    private fun person(name: String): User = synchronized(Store) {
        val user = User(Store.nextId("u")).apply {
            this.name = name
            specs["birthday"] = listOf("1995-05-05")
        }
        user.avatarIds.add(Store.upload(user.id, ByteArray(0), false, 4, 4).id)
        Store.users[user.id] = user
        user
    }

    private fun liveShow(host: User, title: String): Show = synchronized(Store) {
        // The show draws its id from Store's "l" sequence, passes the host's first avatar id, and
        // is put in Live.shows so the server can find it by id.
        Show(Store.nextId("l"), host.id, title, host.avatarIds.first()).also { Live.shows[it.id] = it }
    }

    /**
     * Each round advances the main looper's clock by 100 ms and runs what became due, then tests
     * the condition. Between rounds it sleeps 20 ms of real time so work on other threads can
     * progress. For example, a condition that first holds in the third round returns after 300 ms
     * of looper time and about 60 ms of sleep. The 10 s limit is wall-clock time.
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The condition runs inside synchronized(Store), so it may read Store and Live objects
            // directly. Locking Store again inside it, as person does, is fine because Java
            // monitors are reentrant.
            if (synchronized(Store) { what() }) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** Another user's own call to the server, with that user's ticket. */
    private fun <T> asUser(user: User, call: (LiveShowService) -> Observable<Result<T>>): T {
        // Each user gets a ticket named after their id. The call goes through a fresh
        // NetworkStore, ResultDataHandler unwraps the Result, and the test blocks for the first
        // value. The finally block restores ticket-me even when the call throws, so the app's own
        // later requests still go out as me.
        synchronized(Store) { Store.tickets["ticket-${user.id}"] = user.id }
        standIn.useTicket("ticket-${user.id}")
        try {
            return call(NetworkStore().liveShowService).map(ResultDataHandler()).blockingFirst()
        } finally {
            standIn.useTicket("ticket-me")
        }
    }

    /** Signs the app in to the connector, as it does after login, so room events reach it. */
    private fun connect() {
        // Fetches the Android constants from the server and stores them before the connector
        // starts. The wait then holds until the connector lists me as online.
        LocalStoreSettings.constantsResult.set(RemoteStorage.commonService().constantsAndroid().map(ResultDataHandler()).blockingFirst())
        GrpcConnectorService.start()
        waitFor { Connector.online(me.id) }
    }

    /** The show as a live list hands it to the room. */
    private fun listed(show: Show) = NetworkStore().liveShowService.liveInfo(show.id).map(ResultDataHandler()).blockingFirst().liveShow

    /** Opens the viewer's room of a listed show as a list tap does. */
    private fun openRoom(listed: LiveShowModel): LiveShowPagerActivity {
        // A bare Activity serves as the list page. starterForViewer starts the room from it with
        // the Recommend source and the given label. The started intent builds
        // LiveShowPagerActivity, so the room receives exactly the extras the app sends.
        val list = Robolectric.buildActivity(Activity::class.java).setup().get()
        LiveStarter.starterForViewer(list, listed, LiveshowOpenSource.Recommend, "热门")
        return Robolectric.buildActivity(LiveShowPagerActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
    }

    /** Opens the room of a show and waits until the viewer is in it and it plays. */
    private fun enterRoom(show: Show): LiveShowPagerActivity = openRoom(listed(show)).also { room ->
        waitFor { room.fragment()?.liveShowModel?.itemId == show.id && me.id in show.viewers && room.zegoAVKit != null }
    }

    /** Opens the host's room as the preparation screen does, and waits until it broadcasts. */
    private fun goLive(title: String): LiveShowForActorActivity {
        // The preparation page is a bare Activity. starterForActor starts the host room from it,
        // and the room is built from that intent.
        val prepare = Robolectric.buildActivity(Activity::class.java).setup().get()
        LiveStarter.starterForActor(prepare, title)
        val host = Robolectric.buildActivity(LiveShowForActorActivity::class.java, shadowOf(prepare).nextStartedActivity).setup().get()
        // Waits until the server has me's open show broadcasting with this title and the host
        // fragment has a view.
        waitFor { broadcasting(title) && host.liveShowForActorFragment?.view != null }
        return host
    }

    /**
     * True only when me has an open show with this title and the engine publishes "stream-"
     * followed by the show's id. The == true turns a null, meaning no open show, into false.
     */
    private fun broadcasting(title: String) =
            Live.openShowOf(me.id)?.let { it.title == title && ZegoLiveEntity.shareInstance().publishId == "stream-${it.id}" } == true

    /** Ends the show from the host's room, as its close button and confirmation do. */
    private fun endShow(host: LiveShowForActorActivity) {
        // The show is captured before the click, since after it ends it may no longer be returned
        // as me's open show.
        val show = Live.openShowOf(me.id)!!
        click(host.liveShowForActorFragment!!.requireView().findViewById(R.id.cancelImageView))
        // Confirms the end in the alert. The wait then needs the server's end time, a shown
        // summary layout and the engine to stop publishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { show.endedAt != null && host.findViewById<View>(R.id.summaryLayout).isShown && ZegoLiveEntity.shareInstance().publishId == null }
    }

    /**
     * Picks the resumed LiveShowFragment whose userVisibleHint is set. It returns null until one
     * is, and the waits handle that null through ?. chains.
     */
    private fun LiveShowPagerActivity.fragment() =
            supportFragmentManager.fragments.filterIsInstance<LiveShowFragment>().firstOrNull { it.isResumed && it.userVisibleHint }

    /** A view of the room on screen (the pager also holds the rooms before and after it). */
    private fun LiveShowPagerActivity.view(id: Int): View = fragment()!!.requireView().findViewById(id)

    /** The sheet of that class once its view is up. */
    private inline fun <reified T : Fragment> LiveShowPagerActivity.sheet(): T {
        // Waits until an attached fragment of class T has a view. single() then fails if more than
        // one fragment of that class is present.
        waitFor { supportFragmentManager.fragments.any { it is T && it.view != null } }
        return supportFragmentManager.fragments.filterIsInstance<T>().single()
    }

    /** The views under root that match, depth first. */
    private fun views(root: View, match: (View) -> Boolean): List<View> =
            listOf(root).filter(match) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it), match) } } ?: emptyList())

    /**
     * Sleeps 310 ms of real time before the click, then runs 1 s of main-looper time so the work
     * the click posted has run before the test goes on.
     */
    private fun click(view: View) {
        Thread.sleep(310)
        view.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * Reads contentTextView from the latest toast's custom view. It returns null when there is no
     * toast or the toast has no such view, and then any comparison with a message simply fails.
     */
    private fun lastToast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.contentTextView)?.text?.toString()

    /**
     * Works like click(view) for the view found by id in the activity.
     */
    private fun click(activity: Activity, id: Int) {
        Thread.sleep(310)
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Stops the connector and the streaming engine of a room the test left open, which a later room would otherwise take over. */
    @After
    fun disconnect() {
        // Stops the connector first, then logs the floating window's kit out of its channel and
        // clears it. l2's repeated-openings test also calls this between rooms.
        GrpcConnectorService.stop()
        MiniLiveShow.get().zegoAVKit?.logoutChannel()
        MiniLiveShow.get().zegoAVKit = null
    }

    @Test
    fun l1_theLiveTabListsOpenShows_andATapOpensTheRoom() {
        // Builds MainActivity on the Live home route. It waits until the list has at least one
        // item and one child, then taps the first child's first inner view. The started intent
        // must target LiveShowPagerActivity and carry the show id under "LiveShowIdKey".
        val ann = person("Ann")
        val show = liveShow(ann, "Ann sings")
        // The Live tab as its route opens it (a tabbar link or a push), so the Match tab never shows.
        val main = Robolectric.buildActivity(MainActivity::class.java,
                LiveHomeFragment.newIntentForUrlJumper(app, LiveHomeFragment.LivePagerType.LiveHome)).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.liveShowRecyclerView)
        waitFor { list.adapter?.itemCount ?: 0 > 0 && list.childCount > 0 }
        (list.getChildAt(0) as android.view.ViewGroup).getChildAt(0).performClick()
        // idle() runs what the tap posted, so the activity start is recorded on the shadow.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(LiveShowPagerActivity::class.java.name, started.component?.className)
        assertEquals(show.id, started.getStringExtra("LiveShowIdKey"))
    }

    @Test
    fun l1_theNearbyListPutsTheNearerHostFirst_fromTheDevicesLastKnownLocation() {
        synchronized(Store) {
            // Ann is about 10.3° of latitude and 9.9° of longitude from the device. Bob is 0.04°
            // and 0.05° away, so Bob is the nearer host and must be listed first.
            liveShow(person("Ann").apply { latitude = 39.90; longitude = 116.40 }, "Ann sings") // Beijing
            liveShow(person("Bob").apply { latitude = 29.56; longitude = 106.55 }, "Bob talks") // Chongqing
        }
        // The user allows the location, and the device knows where it is (Chongqing).
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                Location(LocationManager.GPS_PROVIDER).apply { latitude = 29.6; longitude = 106.5; time = System.currentTimeMillis() })

        val main = Robolectric.buildActivity(MainActivity::class.java,
                LiveHomeFragment.newIntentForUrlJumper(app, LiveHomeFragment.LivePagerType.LiveHome)).setup().get()
        // The test treats page 2 of the live pager as the nearby list and reads its view from the
        // adapter's fragment.
        val pager = main.findViewById<ViewPager>(R.id.liveViewPager).apply { currentItem = 2 }
        val nearby = (pager.adapter as LiveLisaPagerAdapter).getItem(2).requireView()
        // Only shown nameTextViews count, in depth-first view order, and they must be exactly Bob
        // then Ann.
        waitFor { views(nearby) { it.id == R.id.nameTextView && it.isShown }.map { (it as TextView).text.toString() } == listOf("Bob", "Ann") }
    }

    @Test
    fun l2_aViewerSeesCommentsAndGiftsComeIn_swipesToTheNextRoom_andSeesTheEndOfTheShow() {
        val ann = person("Ann")
        val bob = person("Bob")
        val annShow = liveShow(ann, "Ann sings")
        val bobShow = liveShow(bob, "Bob talks")
        // Ann gets 10 coins before her own gift call. connect() comes before entering the room, so
        // the comment and gift she sends arrive as room events.
        StandInServer.setCoins(ann.id, 10)
        connect()
        val room = enterRoom(annShow)

        asUser(ann) { it.liveComment(annShow.id, "hello all", false) }
        asUser(ann) { it.liveGift(annShow.id, "gift1") }
        val messages = room.fragment()!!.liveCommentAdapter.modelList
        // Waits until the room's comment adapter holds a comment model with exactly this message
        // and at least one gift model.
        waitFor { messages.any { (it as? CommentMessageViewModel)?.commentModel?.message == "hello all" } && messages.any { it is GiftMessageViewModel } }

        val pager = room.findViewById<ViewPager>(R.id.liveshowContactViewPager)
        // Moving the pager one page forward opens the next room. The wait needs the visible
        // fragment on Bob's show and the server counting me as his viewer.
        pager.currentItem = pager.currentItem + 1
        waitFor { room.fragment()?.liveShowModel?.itemId == bobShow.id && me.id in bobShow.viewers }

        // Bob closes his show from his own ticket, and the open room must switch to its summary.
        asUser(bob) { it.liveClose(bobShow.id) }
        waitFor { room.fragment()!!.isSummaryLayoutVisibility() }
    }

    @Test
    fun l2_aRoomOpenedManyTimesInARowAlwaysTakesItsAnswer_andItsHeaderShowsTheHostsIncome() {
        val show = liveShow(person("Ann"), "Ann sings")
        val bob = person("Bob")
        // Bob pays 10 coins for gift2 to Ann's show before any room opens. The header is expected
        // to show the income string formatted with "10".
        StandInServer.setCoins(bob.id, 10)
        asUser(bob) { it.liveGift(show.id, "gift2") }
        val income = app.getString(R.string.income_amount_of_banana_peel, "10")

        // Ten rooms open one after another. Each ends with disconnect(), so the next opening
        // starts without the previous engine.
        repeat(10) {
            val room = openRoom(listed(show))
            // The room plays (its stream mask is gone) once the answer reached the page.
            waitFor { room.fragment()?.view?.let { !it.findViewById<View>(R.id.liveshowstreamMask).isShown } == true }
            assertEquals(income, (room.view(R.id.incomeTextView) as TextView).text.toString())
            disconnect()
        }
    }

    @Test
    fun l2_aBarrageCommentThatComesBeforeTheRoomIsLaidOutFliesOnTheTopLine() {
        val ann = person("Ann")
        val show = liveShow(ann, "Ann sings")
        StandInServer.setCoins(ann.id, 1)
        // The comment is sent with its last argument true, and the returned comment is kept before
        // the room opens.
        val comment = asUser(ann) { it.liveComment(show.id, "welcome", true) }.comment
        val room = openRoom(listed(show))
        // A room page as inflated, before its first layout gives the barrage view a height.
        val barrage = room.layoutInflater.inflate(R.layout.fragment_live_show, null).findViewById<BarrageView>(R.id.barrageView)
        barrage.addBarrage(comment)
        val line = barrage.getChildAt(0)
        assertEquals(0, line.paddingTop)
        assertEquals(1, views(line) { (it as? TextView)?.text == "welcome" }.size)
    }

    @Test
    fun l3_aSharedLinkAndALivePushOpenThatRoom() {
        val ann = person("Ann")
        val show = liveShow(ann, "Ann sings")
        val page = Robolectric.buildActivity(Activity::class.java).setup().get()

        // The router opens the share URL from a bare page. TransparentStartLiveShowActivity, built
        // from the intent it started, must then start the room with the show id.
        UrlRouter.openUrl(page, "quavarix://live/${show.id}?userId=${ann.id}&shareby=${ann.id}&channel=Wechat")
        val opener = Robolectric.buildActivity(TransparentStartLiveShowActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        waitFor { shadowOf(opener).nextStartedActivity?.getStringExtra("LiveShowIdKey") == show.id }

        val push = LiveHomeFragment.newIntentForUrlJumper(app, LiveHomeFragment.LivePagerType.OpenLiveShow, show.id)
        val main = Robolectric.buildActivity(MainActivity::class.java, push).setup().get()
        // waitFor { true } returns after one 100 ms idle round, giving the activity's setup time
        // to post its start.
        waitFor { true }
        val started = shadowOf(main).nextStartedActivity
        assertEquals(TransparentStartLiveShowActivity::class.java.name, started.component?.className)
        // The push is checked one step earlier than the link: it must start
        // TransparentStartLiveShowActivity with a LiveShowStartEvent model whose liveShowId is the
        // show's.
        assertEquals(show.id, started.getModel(LiveShowStartEvent::class.java)?.liveShowId)
    }

    @Test
    fun l4_myCommentsTypedInTheRoomReachTheShow_andShowInMyRoomOnceEach() {
        val show = liveShow(person("Ann"), "Ann sings")
        connect()
        val room = enterRoom(show)

        click(room.view(R.id.startCommentBtn))
        val dialog = ShadowDialog.getLatestDialog()
        val sent = listOf("nice song", "Greetings from Chongqing")
        // Each text is typed, sent, and awaited until the server has it and the field is empty.
        // Only then is the next one typed, so the two sends never overlap.
        for (text in sent) {
            dialog.findViewById<EditText>(R.id.commentEditText).setText(text)
            click(dialog.findViewById(R.id.sendCommentBtn))
            waitFor { show.comments.any { it["message"] == text } && dialog.findViewById<EditText>(R.id.commentEditText).text.isEmpty() }
        }
        val comments = room.view(R.id.commentRecyclerView)
        // Each text must appear in exactly one view of the comment list. A comment shown twice,
        // for example once locally and once from the server, fails the count of 1.
        waitFor { sent.all { text -> views(comments) { (it as? TextView)?.text?.contains(text) == true }.size == 1 } }
    }

    @Test
    fun l5_aGiftIsSentWhileTheBalanceCoversIt_andAskedToRechargeWhenItDoesNot() {
        val show = liveShow(person("Ann"), "Ann sings")
        // me starts with 5 coins. After Rose, the show's commission must be 1 and the cached
        // balance 4.
        StandInServer.setCoins(me.id, 5)
        val room = enterRoom(show)
        fun send(gift: String) {
            click(room.view(R.id.liveShowGiftButtonLayout))
            val picker = room.view(R.id.liveGiftPickerLayout)
            // The gift is found by its name text among giftNameTextViews. The view two parents up
            // is the one clicked.
            click(views(picker) { (it as? TextView)?.text == gift && it.id == R.id.giftNameTextView }.first().parent.parent as View)
            click(picker.findViewById(R.id.sendGiftBtn))
        }

        send("Rose")
        waitFor { show.commission == 1L && LocalStore.balanceCache == 4L }
        send("Crown")
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        // Sending Crown must bring up the recharge prompt. The server balance is checked right
        // away and must still be 4.
        assertEquals(app.getString(R.string.liveshow_need_purchase), shadowOf(ask).message.toString())
        assertEquals(4L, me.coins)
    }

    @Test
    fun l6_theHostIsFollowed_andACommentersMiniProfilePaysForAnAloha() {
        val ann = person("Ann")
        val bob = person("Bob")
        val show = liveShow(ann, "Ann sings")
        StandInServer.setCoins(me.id, 10)
        connect()
        val room = enterRoom(show)

        click(room.view(R.id.followAnchorLayout))
        // Following Ann must record the aloha in Store and hide the follow layout.
        waitFor { Store.aloha(me.id, ann.id) && !room.view(R.id.followAnchorLayout).isShown }

        asUser(bob) { it.liveComment(show.id, "hi Ann", false) }
        val comments = room.fragment()!!.requireView().findViewById<RecyclerView>(R.id.commentRecyclerView)
        waitFor { views(comments) { (it as? TextView)?.text?.contains("hi Ann") == true }.isNotEmpty() }
        click(views(comments) { it.id == R.id.avatarImageView }.last())
        // me starts with 10 coins, and the wait for 0 coins afterwards holds only if paying Bob's
        // aloha takes all 10.
        val price = Accounts.PAY_ALOHA_PRICE.toString()
        waitFor { views(room.window.decorView) { it.id == R.id.priceLabel && (it as TextView).text == price && it.isShown }.isNotEmpty() }
        // The clicked item is three parents above the single price label that shows the price.
        click(views(room.window.decorView) { it.id == R.id.priceLabel && (it as TextView).text == price }.single().parent.parent.parent as View)
        waitFor { Store.aloha(me.id, bob.id) && me.coins == 0L }

        // Bob, now aloha'd, shows no price on his mini profile.
        room.onBackPressed() // closes the mini profile
        click(views(comments) { it.id == R.id.avatarImageView }.last())
        // After backing out and reopening Bob's mini profile, the wait needs exactly two shown
        // TextViews with that exact text, and no price container may be shown.
        waitFor { views(room.window.decorView) { (it as? TextView)?.text == "已关注" && it.isShown }.size == 2 } // its aloha and paid aloha items
        assertEquals(emptyList<View>(), views(room.window.decorView) { it.id == R.id.priceContainer && it.isShown })
    }

    @Test
    fun l7_theRoomIsSharedToWeChat_andTheShareIsCounted() {
        val show = liveShow(person("Ann"), "Ann sings")
        val room = enterRoom(show)

        click(room.view(R.id.shareBtn))
        // One tap on the WeChat item of the share sheet. The wait expects the show's share count
        // to reach 2.
        click(views(room.sheet<ShareMenuFragment>().requireView()) { it is ShareWeChatTextView }.single())
        waitFor { show.shares == 2 }
    }

    @Test
    fun l8_theRoomIsReported_andAViewersReportOpensTheReportPage() {
        val ann = person("Ann")
        val show = liveShow(ann, "Ann sings")
        connect()
        val room = enterRoom(show)

        click(room.view(R.id.reportView))
        click(views(room.window.decorView) { (it as? TextView)?.text == "Spam or ads" }.single())
        // Picking "Spam or ads" must store a report with this show's id and reportType "spam".
        waitFor { Store.reports.any { it["liveShowId"] == show.id && it["reportType"] == "spam" } }

        click(room.view(R.id.userAvatarView))
        // The report link takes the user's report data, which comes with the mini profile's answer: its name shows then.
        waitFor { views(room.window.decorView) { it.id == R.id.userNameTextView && it.isShown && (it as TextView).text == "Ann" }.isNotEmpty() }
        // The mini profile's report link must start WebActivity.
        click(views(room.window.decorView) { it.id == R.id.reportTextView }.single())
        assertEquals(WebActivity::class.java.name, shadowOf(room).nextStartedActivity.component?.className)
    }

    @Test
    fun l9_aViewerAsksToCoHost_publishesOnceAccepted_andEndsTheLink() {
        val ann = person("Ann")
        val show = liveShow(ann, "Ann sings")
        // me is certified and has camera and audio permissions. The anonymous subscriber collects
        // every ConnectorMessageEvent model so the stream-start push can be found later.
        StandInServer.setCertified(me.id)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val pushes = mutableListOf<Any?>()
        val listener = object {
            @Subscribe
            fun onEvent(event: ConnectorMessageEvent) { pushes.add(event.model) }
        }
        EventBus.getDefault().register(listener)
        connect()
        val room = enterRoom(show)

        click(room.view(R.id.moreBtn))
        // The link item in the more sheet opens StartConnectFragment. Its connect button sends the
        // request, which must show as me among show.requests' values and as a shown cancel button.
        click(views(room.sheet<ShareMenuFragment>().requireView()) { it is ShareLinkTextView }.single())
        val ask = room.sheet<StartConnectFragment>()
        click(ask.requireView().findViewById(R.id.connectButton))
        waitFor { me.id in show.requests.values && ask.requireView().findViewById<View>(R.id.cancelButton).isShown }

        // Ann accepts the single pending request. The co-host stream name is built from
        // show.accompanyId after the accept.
        asUser(ann) { it.liveConnectAccept(show.id, show.requests.keys.single(), me.id) }
        val coHost = "stream-${show.accompanyId}"
        waitFor { ZegoLiveEntity.shareInstance().publishId == coHost && pushes.any { it is LiveConnectPushStreamStartMessage } }
        assertTrue(room.view(R.id.remoteView).isShown)

        // Back asks to end the link. Confirming must clear accompanyId and stop publishing, and
        // only then is the subscriber removed.
        room.onBackPressed()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { show.accompanyId == null && ZegoLiveEntity.shareInstance().publishId == null }
        EventBus.getDefault().unregister(listener)
    }

    @Test
    fun l10_leavingTheRoomKeepsItInAFloatingWindow_whoseCloseButtonLeavesTheShow() {
        val show = liveShow(person("Ann"), "Ann sings")
        // With overlays allowed, leaving the room must finish it and keep it in MiniLiveShow's
        // floating view.
        ShadowSettings.setCanDrawOverlays(true)
        val room = enterRoom(show)

        room.onBackPressed()
        waitFor { room.isFinishing && MiniLiveShow.get().hasView }
        // The floating window is found among the views the shadow window manager holds. Its close
        // button must take me out of the viewers and clear both the view and the kit.
        val windows = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE)).views
        click(windows.single { it is MiniLiveShowWrapper }.findViewById(R.id.miniLiveShowClose))
        waitFor { me.id !in show.viewers && !MiniLiveShow.get().hasView && MiniLiveShow.get().zegoAVKit == null }
    }

    /** WeChat's answer to a share the app asked of it, sent to the app's WXEntryActivity as the WeChat app sends it. */
    private fun weChatAnswersShared(from: Activity) {
        // Builds an OK SendMessageToWX response into a bundle, adds the token key, and sends it to
        // the app's package. The activity that send starts is then built as WXEntryActivity.
        val answer = Bundle().also { SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK }.toBundle(it) }
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token")
        MMessageActV2.send(from, MMessageActV2.Args().apply { targetPkgName = app.packageName; content = "weixin://sendresp"; bundle = answer })
        Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(from).nextStartedActivity).setup()
    }

    @Test
    fun l11_aHostPreparesAndPreSharesTheShow_broadcastsIt_andEndsIt() {
        val main = Robolectric.buildActivity(MainActivity::class.java,
                LiveHomeFragment.newIntentForUrlJumper(app, LiveHomeFragment.LivePagerType.LiveHome)).setup().get()
        // The start button on the Live home must start the preparation screen, and the title is
        // typed there before opening.
        click(main, R.id.startLiveShowButton)
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val prepare = Robolectric.buildActivity(OpenLiveShowActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        prepare.findViewById<EditText>(R.id.titleEditText).setText("Late night songs")
        click(prepare, R.id.openLiveShowButton)
        // The device is on mobile data, so the host confirms going live over it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for a (me, null, "WechatMoments") entry in Live.shareStats and for the open button
        // to be enabled again. The share answer is sent after that.
        waitFor { Triple(me.id, null, "WechatMoments") in Live.shareStats && prepare.findViewById<View>(R.id.openLiveShowButton).isEnabled }
        weChatAnswersShared(prepare)
        // The preparation screen finishes after the answer, and the host room is built from the
        // intent it started.
        waitFor { prepare.isFinishing }

        val host = Robolectric.buildActivity(LiveShowForActorActivity::class.java, shadowOf(prepare).nextStartedActivity).setup().get()
        waitFor { broadcasting("Late night songs") }
        endShow(host)
    }

    @Test
    fun l12_theHostAcceptsAViewersRequestToCoHost_andMutesACommenter() {
        val bob = person("Bob")
        val carl = person("Carl")
        // Bob is certified and asks to co-host through the server. The host opens the request
        // list, taps Bob's avatar in avatarsLayout, then the link text.
        StandInServer.setCertified(bob.id)
        connect()
        val host = goLive("Duets")
        val show = Live.openShowOf(me.id)!!
        asUser(bob) { it.liveConnectRequest(show.id) }

        click(host.liveShowForActorFragment!!.requireView().findViewById(R.id.connectLayout))
        waitFor { views(host.window.decorView) { (it as? TextView)?.text == "Bob" && it.isShown }.isNotEmpty() }
        click(views(host.window.decorView) { it.parent is View && (it.parent as View).id == R.id.avatarsLayout && it.isShown }.single())
        click(host, R.id.linkTextView)
        // Accepting must create a co-host show hosted by Bob under show.accompanyId and show the
        // connect state layout.
        waitFor { Live.shows[show.accompanyId]?.hostId == bob.id && host.findViewById<View>(R.id.connectStateLayout).isShown }

        // Carl views and then comments. The host opens his mini profile from the last comment
        // avatar and taps the parent of the item with that text, after which Carl must be in
        // show.banned.
        asUser(carl) { it.liveView(show.id) }
        asUser(carl) { it.liveComment(show.id, "boo", false) }
        val comments = host.liveShowForActorFragment!!.requireView().findViewById<RecyclerView>(R.id.commentRecyclerView)
        waitFor { views(comments) { (it as? TextView)?.text?.contains("boo") == true }.isNotEmpty() }
        click(views(comments) { it.id == R.id.avatarImageView }.last())
        waitFor { views(host.window.decorView) { (it as? TextView)?.text == "禁言" && it.isShown }.isNotEmpty() }
        click(views(host.window.decorView) { (it as? TextView)?.text == "禁言" }.single().parent as View)
        waitFor { carl.id in show.banned }
        host.onBackPressed() // closes the mini profile
        endShow(host)
    }

    @Test
    fun l12_theHostsRequestSwitchOffersToStopOpenRequests_andStopsThem() {
        connect()
        val host = goLive("Duets")
        val show = Live.openShowOf(me.id)!!
        // The host's request switch must first offer the stop action.
        click(host.liveShowForActorFragment!!.requireView().findViewById(R.id.connectLayout))
        waitFor { host.findViewById<View>(R.id.conectSwitchTextView)?.isShown == true }
        val switch = host.findViewById<TextView>(R.id.conectSwitchTextView)
        assertEquals(app.getString(R.string.stop_link_action), switch.text.toString())

        // After the alert is confirmed, the server must close requests and the same view must
        // offer the open action.
        click(switch)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { show.closeRequests }
        assertEquals(app.getString(R.string.open_link_action), switch.text.toString())
    }

    @Test
    fun l13_twoHostsAcceptAPkBattle_seeTheGiftsScore_andTheHostEndsIt() {
        val ann = person("Ann")
        val annShow = liveShow(ann, "Ann sings")
        connect()
        val host = goLive("PK night")
        val show = Live.openShowOf(me.id)!!

        // Live.offerPk offers a PK between the two shows. The host accepts it in the alert, which
        // the wait confirms through the PK's accepted set, and then Ann matches.
        val pk = Live.offerPk(show.id, annShow.id)
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { show.id in Live.pks[pk]!!.accepted }
        asUser(ann) { it.livePkMatch(pk, annShow.id, true) }
        val battle = host.liveShowForActorFragment!!.requireView().findViewById<View>(R.id.liveShowPKWarLayout)
        // The battle layout must show and Ann's stream must be among those the engine plays.
        waitFor { battle.isShown && "stream-${annShow.id}" in ZegoLiveEntity.shareInstance().streamIds }
        val bob = person("Bob")
        StandInServer.setCoins(bob.id, 10)
        asUser(bob) { it.liveGift(annShow.id, "gift2") }
        // Bob's 10-coin gift2 to Ann must show on the right count, formatted from "10.0".
        waitFor { battle.findViewById<TextView>(R.id.rightGiftCountTextView).text == app.getString(R.string.gift_count, "10.0") }

        // Ending the PK must remove it from Live.pks, hide the layout and drop Ann's stream. A
        // result page whose URL ends in /page/pk/ followed by the PK id must then open, and back
        // closes it before the show ends.
        click(battle.findViewById(R.id.endPKWarTextView))
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { pk !in Live.pks && !battle.isShown && "stream-${annShow.id}" !in ZegoLiveEntity.shareInstance().streamIds }
        waitFor { host.webFragment?.arguments?.getString("URL_BUNDLE_KEY")?.endsWith("/page/pk/$pk") == true } // the result page
        host.onBackPressed()
        endShow(host)
    }

    // The rules and error paths the live jobs rest on: what a viewer sees when the server refuses.

    @Test
    fun aShowThatEndedAfterItWasListedOpensOnItsEndPrompt() {
        val ann = person("Ann")
        val show = liveShow(ann, "Ann sings")
        // The model is taken before Ann closes the show, so the room opens from a listing that is
        // out of date. It must show the summary with the over prompt.
        val listed = listed(show)
        asUser(ann) { it.liveClose(show.id) }

        val room = openRoom(listed)
        waitFor { room.fragment()?.isSummaryLayoutVisibility() == true }
        assertEquals(app.getString(R.string.live_show_is_over), (room.view(R.id.liveStatePrompt) as TextView).text.toString())
    }

    @Test
    fun aViewerWithoutRealNameCertificationIsTurnedAwayBeforeAskingToCoHost() {
        // me is never certified here. The link item's request check is refused.
        val show = liveShow(person("Ann"), "Ann sings")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val room = enterRoom(show)

        click(room.view(R.id.moreBtn))
        click(views(room.sheet<ShareMenuFragment>().requireView()) { it is ShareLinkTextView }.single())
        // The sheet's check of a pending request is refused: the sheet closes and shows the server's reason.
        waitFor { lastToast() == "verify your identity first" && room.supportFragmentManager.fragments.none { it is StartConnectFragment } }
    }

    @Test
    fun aMutedViewersCommentIsRefused_andStaysTypedWithSendEnabled() {
        val ann = person("Ann")
        val show = liveShow(ann, "Ann sings")
        // Ann bans me through RemoteStorage before me enters the room.
        asUser(ann) { RemoteStorage.ban(show.id, me.id) }
        val room = enterRoom(show)

        click(room.view(R.id.startCommentBtn))
        val dialog = ShadowDialog.getLatestDialog()
        val text = dialog.findViewById<EditText>(R.id.commentEditText).apply { setText("nice song") }
        // The refused send must show the host's mute toast. The typed text stays in the field and
        // the send button stays enabled.
        click(dialog.findViewById(R.id.sendCommentBtn))
        waitFor { lastToast() == "the host has muted you" }
        assertEquals("nice song", text.text.toString())
        assertTrue(dialog.findViewById<View>(R.id.sendCommentBtn).isEnabled)
    }
}

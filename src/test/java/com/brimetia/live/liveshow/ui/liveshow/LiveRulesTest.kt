package com.brimetia.live.liveshow.ui.liveshow

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.live.model.LiveShowModel
import com.brimetia.live.liveshow.data.live.service.LiveShowService
import com.brimetia.live.liveshow.store.NetworkStore
import com.brimetia.live.liveshow.ui.liveshow.activity.LiveShowPagerActivity
import com.brimetia.live.liveshow.ui.liveshow.activity.LiveStarter
import com.brimetia.live.liveshow.ui.liveshow.activity.LiveshowOpenSource
import com.brimetia.live.liveshow.ui.liveshow.fragment.LiveShowFragment
import com.brimetia.live.liveshow.ui.liveshow.fragment.StartConnectFragment
import com.brimetia.live.liveshow.ui.liveshow.utils.MiniLiveShow
import com.brimetia.live.liveshow.ui.share.ShareMenuFragment
import com.brimetia.live.liveshow.ui.share.view.ShareLinkTextView
import io.reactivex.Observable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.Result
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.storage.LocalStoreSettings
import stubserver.Live
import stubserver.Show
import stubserver.StandInRule
import stubserver.Store
import stubserver.User
import java.time.Duration

/** The rules and error paths the live jobs rest on: what a viewer sees when the server refuses. */
@RunWith(RobolectricTestRunner::class)
class LiveRulesTest {
    @get:Rule
    val standIn = StandInRule()
    private lateinit var me: User
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        me = person("Me")
        synchronized(Store) { Store.tickets["ticket-me"] = me.id }
        standIn.useTicket("ticket-me")
        LocalStoreSettings.localUser.set(UserModel(id = me.id, name = me.name))
    }

    /** Stops the streaming engine of a room the test left open, which a later room would otherwise take over. */
    @After
    fun releaseEngine() {
        MiniLiveShow.get().zegoAVKit?.logoutChannel()
        MiniLiveShow.get().zegoAVKit = null
    }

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
        Show(Store.nextId("l"), host.id, title, host.avatarIds.first()).also { Live.shows[it.id] = it }
    }

    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (synchronized(Store) { what() }) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** Another user's own call to the server, with that user's ticket. */
    private fun <T> asUser(user: User, call: (LiveShowService) -> Observable<Result<T>>): T {
        synchronized(Store) { Store.tickets["ticket-${user.id}"] = user.id }
        standIn.useTicket("ticket-${user.id}")
        try {
            return call(NetworkStore().liveShowService).map(ResultDataHandler()).blockingFirst()
        } finally {
            standIn.useTicket("ticket-me")
        }
    }

    /** The show as a live list hands it to the room. */
    private fun listed(show: Show) = NetworkStore().liveShowService.liveInfo(show.id).map(ResultDataHandler()).blockingFirst().liveShow

    /** Opens the viewer's room of a listed show as a list tap does; the server's answer waits for the room's first frame. */
    private fun openRoom(listed: LiveShowModel): LiveShowPagerActivity {
        val list = Robolectric.buildActivity(Activity::class.java).setup().get()
        LiveStarter.starterForViewer(list, listed, LiveshowOpenSource.Recommend, "热门")
        return synchronized(Store) {
            Robolectric.buildActivity(LiveShowPagerActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
                    .also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        }
    }

    /** Opens the room and waits until the viewer is in it and it plays. */
    private fun enterRoom(show: Show): LiveShowPagerActivity = openRoom(listed(show)).also { room ->
        waitFor { room.fragment()?.liveShowModel?.itemId == show.id && me.id in show.viewers && room.zegoAVKit != null }
    }

    private fun LiveShowPagerActivity.fragment() =
            supportFragmentManager.fragments.filterIsInstance<LiveShowFragment>().firstOrNull { it.isResumed && it.userVisibleHint }

    private fun LiveShowPagerActivity.view(id: Int): View = fragment()!!.requireView().findViewById(id)

    private inline fun <reified T : Fragment> LiveShowPagerActivity.sheet(): T {
        waitFor { supportFragmentManager.fragments.any { it is T && it.view != null } }
        return supportFragmentManager.fragments.filterIsInstance<T>().single()
    }

    private fun views(root: View, match: (View) -> Boolean): List<View> =
            listOf(root).filter(match) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it), match) } } ?: emptyList())

    private fun click(view: View) {
        Thread.sleep(310)
        view.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun lastToast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.contentTextView)?.text?.toString()

    @Test
    fun aShowThatEndedAfterItWasListedOpensOnItsEndPrompt() {
        val ann = person("Ann")
        val show = liveShow(ann, "Ann sings")
        val listed = listed(show)
        asUser(ann) { it.liveClose(show.id) }

        val room = openRoom(listed)
        waitFor { room.fragment()?.isSummaryLayoutVisibility() == true }
        assertEquals(app.getString(R.string.live_show_is_over), (room.view(R.id.liveStatePrompt) as TextView).text.toString())
    }

    @Test
    fun aViewerWithoutRealNameCertificationIsTurnedAwayBeforeAskingToCoHost() {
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
        asUser(ann) { RemoteStorage.ban(show.id, me.id) }
        val room = enterRoom(show)

        click(room.view(R.id.startCommentBtn))
        val dialog = ShadowDialog.getLatestDialog()
        val text = dialog.findViewById<EditText>(R.id.commentEditText).apply { setText("nice song") }
        click(dialog.findViewById(R.id.sendCommentBtn))
        waitFor { lastToast() == "the host has muted you" }
        assertEquals("nice song", text.text.toString())
        assertTrue(dialog.findViewById<View>(R.id.sendCommentBtn).isEnabled)
    }
}

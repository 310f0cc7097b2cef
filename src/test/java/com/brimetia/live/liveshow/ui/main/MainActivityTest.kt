/*
 * Checks the main screen's tabs, badges, routes, privacy prompt and thirty-minute return to Match,
 * using Robolectric against the StandInServer. Every test reaches the screen through main(), which
 * signs up and signs in a user and waits for the lazy start before launching MainActivity. Routes
 * go out through UrlRouter and come back to the same live activity through open(). Results are
 * read from currentFragment, the static MainActivity.currentTabPosition and the views. The AppRun
 * is closed after each test.
 */
package com.brimetia.live.liveshow.ui.main

import android.view.View
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.framework.url.RouterUrlJumper
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.contact.fragment.ContactPagerFragment
import com.brimetia.live.liveshow.ui.feed.fragment.FeedListContainerFragment
import com.brimetia.live.liveshow.ui.liveshow.fragment.LiveHomeFragment
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import com.brimetia.live.liveshow.ui.main.event.RefreshBottomTabUnreadCountEvent
import com.brimetia.live.liveshow.ui.match.fragment.MatchContainerFragment
import com.brimetia.live.liveshow.ui.setting.fragment.SettingFragment
import com.brimetia.live.liveshow.ui.startup.AppRun
import com.brimetia.live.liveshow.ui.startup.model.SwitchToMatchPageThirtyMinutesEvent
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import quavarix.android.framework.router.UrlRouter
import stubserver.Common
import stubserver.StandInRule
import stubserver.Store

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val standIn = StandInRule()
    private val run = AppRun()

    @After
    fun close() = run.close()

    private fun main(): MainActivity {
        // A fresh number is signed up and signed in with the returned account before MainActivity
        // exists.
        run.signIn(run.signUp("13800000031"))
        run.awaitLazyStart()
        return run.launch(MainActivity::class.java)
    }

    /** A route the app opens, delivered to the main screen as the system delivers it. */
    private fun open(main: MainActivity, url: String) {
        // openUrl starts an activity rather than switching tabs in place. The newest started
        // intent is drained and handed to the same MainActivity through newIntent, with the looper
        // idled on both sides so the switch completes.
        UrlRouter.openUrl(main, url)
        run.idle()
        run.controllerOf(main).newIntent(run.drainStarted().last())
        run.idle()
    }

    @Test
    fun m1_theTabsTheirBadgesAndTheRoutesThatPickThem() {
        val main = main()
        // Match is the tab shown after launch.
        assertTrue(main.currentFragment is MatchContainerFragment)

        main.findViewById<View>(R.id.mainTabFeed).performClick()
        run.idle()
        assertTrue(main.currentFragment is FeedListContainerFragment)
        // Feed sits at tab position 2.
        assertEquals(2, MainActivity.currentTabPosition)

        // Index 3 picks the live tab, 1 the contacts and 4 the settings. An unknown index such as
        // 9 lands on Match.
        open(main, "quavarix://tabbar?index=3")
        assertTrue(main.currentFragment is LiveHomeFragment)
        open(main, "quavarix://tabbar?index=1")
        assertTrue(main.currentFragment is ContactPagerFragment)
        open(main, "quavarix://tabbar?index=4")
        assertTrue(main.currentFragment is SettingFragment)
        open(main, "quavarix://tabbar?index=9")
        assertTrue(main.currentFragment is MatchContainerFragment)

        // The badge takes the stored count when the refresh event is posted, so 3 unread chats
        // show as a visible "3".
        LocalStore.setChatUnreadCount(3)
        EventBus.getDefault().post(RefreshBottomTabUnreadCountEvent())
        val badge = main.findViewById<TextView>(R.id.mainTabContactBadge)
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals("3", badge.text.toString())
    }

    /**
     * True only when the latest dialog is showing and contains an agree button, which is how the
     * privacy prompt is recognised.
     */
    private fun privacyPrompt() = ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.agreeButton) != null } == true

    @Test
    fun m1_aNewPrivacyPolicyIsAskedForAndRoutesWaitForItUntilAgreed() {
        // Sets the server's privacy version to "2". The wait for privacyVersion == "2" after
        // agreeing shows the new user does not hold that version yet, so the prompt is raised.
        Common.privacyVersion = "2"
        val main = main()
        run.waitFor { privacyPrompt() }
        main.findViewById<View>(R.id.mainTabFeed).performClick()
        // The Match route is held in a lambda so that it can be retried inside the wait loop once
        // the user has agreed.
        val route = { RouterUrlJumper().jump(main, android.net.Uri.parse("quavarix://Router/MainPager/MatchContainer/Match"), null); run.idle() }
        route()
        // While the prompt is open the route is held back, so the feed tab is still current.
        assertTrue(main.currentFragment is FeedListContainerFragment)

        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.agreeButton).performClick()
        // Agreeing stores version "2" on the single user in Store. The route is then retried until
        // Match is shown.
        run.waitFor { synchronized(Store) { Store.users.values.single().privacyVersion } == "2" }
        run.waitFor { route(); main.currentFragment is MatchContainerFragment }
        // A second launch after agreeing must not ask again.
        run.launch(MainActivity::class.java)
        run.settle()
        assertFalse(privacyPrompt())
    }

    @Test
    fun m1_afterThirtyMinutesAwayTheMainScreenReturnsToMatch() {
        val main = main()
        main.findViewById<View>(R.id.mainTabFeed).performClick()
        run.idle()
        // Backdates the time the app went to the background by 31 minutes, just past thirty.
        // Posting the sticky event then switches back to Match.
        BaseActivity.retreatToBackgroundTime = System.currentTimeMillis() - 31 * 60 * 1000L
        EventBus.getDefault().postSticky(SwitchToMatchPageThirtyMinutesEvent())
        run.idle()
        assertTrue(main.currentFragment is MatchContainerFragment)
    }
}

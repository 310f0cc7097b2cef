package com.brimetia.live.liveshow.ui.user

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.publish.PublishService
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import com.brimetia.live.liveshow.ui.setting.activity.SettingActivity
import com.brimetia.live.liveshow.ui.user.activity.FollowUserListActivity
import com.brimetia.live.liveshow.ui.user.activity.ProfileActivity
import com.brimetia.live.mediapicker.activity.MediaPickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import stubserver.StandInRule
import stubserver.StandInServer

/** The Me tab (MainActivity's fifth) and what it leads to. */
@RunWith(RobolectricTestRunner::class)
class MeTabJobsTest {
    @get:Rule
    val standIn = StandInRule()

    @Before
    fun animationsOff() = StandInRule.animationsOff()

    private fun meTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        UserJobs.click(main.findViewById(R.id.mainTabMe))
        // The tab's list exists only after the click, so the lookup is polled; callers can rely on
        // settingRecyclerView being there once this returns.
        UserJobs.waitUntil("the Me tab shows") { main.findViewById<View>(R.id.settingRecyclerView) != null }
        return main
    }

    /**
     * Looks the id up inside settingRecyclerView, so only the Me tab's views are reached; call it
     * after meTab, or the outer lookup finds nothing.
     */
    private fun MainActivity.tap(id: Int) = UserJobs.click(findViewById<View>(R.id.settingRecyclerView).findViewById<View>(id))

    @Test
    fun m2_theMeTabShowsTheHeaderTheGamesAndTheWallet() {
        val me = UserJobs.signUpMe(standIn)
        // Set before the tab opens, so the wallet loads 120 on its first fetch and the wait below
        // finds it as row text.
        StandInServer.setCoins(me.userId(), 120)
        val main = meTab()
        val list = main.findViewById<RecyclerView>(R.id.settingRecyclerView)
        UserJobs.waitUntil("the wallet shows the balance") { UserJobs.rowOrNull(list, "120") != null }
        assertTrue(listOf("Me", "Guess the Song", main.getString(R.string.praised_post)).all { UserJobs.rowOrNull(list, it) != null })

        UserJobs.click(UserJobs.row(main.findViewById(R.id.settingRecyclerView), "Lucky Wheel"))
        // The game page URL is matched anywhere in the string form of the extras, not under a
        // named key.
        val game = shadowOf(main).nextStartedActivity
        assertTrue(game.extras.toString(), game.extras.toString().contains("${StandInServer.baseUrl}/page/game/lucky-wheel"))
    }

    @Test
    fun u4_theOwnProfileOpensFromTheMeTabWithItsPostsAndPublishing() {
        UserJobs.signUpMe(standIn)
        // Publishes one post through the service and blocks on the reply, so the server already
        // counts it when the header loads.
        RemoteStorage.retrofit.create(PublishService::class.java)
            .feedPublishImage(listOf(UserJobs.uploadImage()), "first post", null, null, null, null, "{}")
            .map(ResultDataHandler()).blockingFirst()
        val main = meTab()
        UserJobs.waitUntil("the post is counted") { "1" in UserJobs.texts(main) }
        main.tap(R.id.avatarImageView)
        val profile = UserJobs.next<ProfileActivity>(main)
        // Only the own profile is expected to show the publish button checked next.
        assertTrue(profile.userModel.me)
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.profilePublishImageView).visibility)

        UserJobs.click(profile.findViewById(R.id.profilePublishImageView))
        assertEquals(MediaPickerActivity::class.java.name, shadowOf(profile).nextStartedActivity.component?.className)
    }

    @Test
    fun u8_u9_theHeaderCountsAndTheSettingsRowOpenTheirScreens() {
        UserJobs.signUpMe(standIn)
        val main = meTab()
        UserJobs.waitUntil("the header shows") { "Me" in UserJobs.texts(main) }
        main.tap(R.id.followCountView)
        assertEquals(FollowUserListActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        // Each nextStartedActivity read takes that intent off the queue, so the follow-list intent
        // and the settings intent are checked in the order they were started.
        UserJobs.click(UserJobs.row(main.findViewById(R.id.settingRecyclerView), main.getString(R.string.setting)))
        assertEquals(SettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }
}

/*
 * Tests, run under Robolectric, drive another user's ProfileActivity against the server that the
 * rule serves. bo() signs Bo up with a description and then signs Me up, so the app views Bo as a
 * different user. profileOf starts the screen the way the app does, and shareMenuItem opens the
 * title bar's share dialog. Each test waits on the main looper with UserJobs.waitUntil until the
 * server's answer shows before it taps anything. It then checks the outcome by fetching the
 * profile again or by reading the next started activity.
 */
package com.brimetia.live.liveshow.ui.user

import android.app.Activity
import android.view.View
import org.robolectric.Robolectric
import quavarix.android.framework.router.UrlRouter
import androidx.fragment.app.DialogFragment
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.setting.activity.PrivacyActivity
import com.brimetia.live.liveshow.ui.share.ShareMenuFragment
import com.brimetia.live.liveshow.ui.share.view.ShareAddBlackListTextView
import com.brimetia.live.liveshow.ui.share.view.ShareReportUserTextView
import com.brimetia.live.liveshow.ui.user.activity.BlackListActivity
import com.brimetia.live.liveshow.ui.user.activity.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.sensorslog.ProfileSensorContext
import quavarix.android.framework.sensorslog.SensorPosition
import stubserver.StandInRule
import stubserver.StandInServer

/** Another user's profile: viewing it, sharing or reporting it, blocking its user. */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {
    /**
     * Each UserJobs.signUp call is given this rule and passes it the new user's ticket.
     */
    @get:Rule
    val standIn = StandInRule()

    /** Bo, with a description, seen by the signed-in user Me. */
    private fun bo(): UserModel {
        // signUp leaves the app on Bo's ticket, so the modify call on the next line changes Bo's
        // description (its name argument is null). signUpMe has to come after it, or the
        // description would land on Me.
        val bo = UserJobs.signUp(standIn, "13900000001", "Bo")
        RemoteStorage.userService().userProfileModify(null, "likes hiking").map(ResultDataHandler()).blockingFirst()
        UserJobs.signUpMe(standIn)
        // Fetched after signUpMe, so the model is read while the app is signed in as Me.
        return UserJobs.profile(bo.userId())
    }

    /**
     * UserJobs.launch calls the starter from a blank activity and builds the screen from the
     * intent it started. The sensor context carries only user.me and Unknown positions.
     */
    private fun profileOf(user: UserModel): ProfileActivity = UserJobs.launch {
        ProfileActivity.starter(it, user, ProfileSensorContext(null, null, user.me, SensorPosition.Unknown, SensorPosition.Unknown, null, null), true)
    }

    /** Opens the share menu of the title bar and gives its first view of that type. */
    private inline fun <reified T : View> ProfileActivity.shareMenuItem(): T {
        // The menu is a DialogFragment found by its class's simple name as the tag. Its views sit
        // in the dialog's own window, so the search starts at that window's decor view and not the
        // activity's.
        UserJobs.click(findViewById(R.id.rightImageOptionView))
        val menu = supportFragmentManager.findFragmentByTag(ShareMenuFragment::class.java.simpleName) as DialogFragment
        return UserJobs.find(menu.requireDialog().window!!.decorView, T::class.java)!!
    }

    @Test
    fun u1_aProfileShowsTheUserAndTakesAnAloha() {
        val profile = profileOf(bo())
        UserJobs.waitUntil("Bo's description shows") { "likes hiking" in UserJobs.texts(profile) }
        assertTrue("Bo" in UserJobs.texts(profile))

        UserJobs.click(profile.findViewById(R.id.alohaCenterButton))
        UserJobs.waitUntil("the aloha is kept") { profile.findViewById<View>(R.id.cancelAlohaCenterButton).visibility == View.VISIBLE }
        assertTrue(UserJobs.profile(profile.userModel.userId()).aloha)
    }

    @Test
    fun u1_aUserLinkOpensThatProfile() {
        val bo = bo()
        // A bare activity is the router's origin. peekNextStartedActivity leaves the intent in
        // place so that UserJobs.next can take it and build the profile from it.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        UrlRouter.openUrl(from, "quavarix://user/${bo.userId()}")
        UserJobs.waitUntil("the profile opens") { shadowOf(from).peekNextStartedActivity() != null }
        assertEquals(bo.userId(), UserJobs.next<ProfileActivity>(from).userModel.userId())
    }

    @Test
    fun u2_aProfileIsReportedFromItsShareMenu() {
        val bo = bo()
        val profile = profileOf(bo)
        UserJobs.waitUntil("the profile loads") { "likes hiking" in UserJobs.texts(profile) }
        UserJobs.click(profile.shareMenuItem<ShareReportUserTextView>())

        // The report item starts a page whose extras carry the report URL for Bo's id, with the
        // user- prefix, under the server's base URL.
        val page = shadowOf(profile).nextStartedActivity
        assertTrue(page.extras.toString(), page.extras.toString().contains("${StandInServer.baseUrl}/page/Report?reportData=user-${bo.userId()}"))
    }

    @Test
    fun u3_aBlockedUserIsOnTheBlacklistUntilUnblocked() {
        val bo = bo()
        val profile = profileOf(bo)
        UserJobs.waitUntil("the profile loads") { "likes hiking" in UserJobs.texts(profile) }
        UserJobs.click(profile.shareMenuItem<ShareAddBlackListTextView>())
        // Blocking asks for confirmation first, so the confirm button is tapped before waiting on
        // the server.
        UserJobs.click(profile.findViewById(R.id.confirmButton))
        UserJobs.waitUntil("Bo is blocked") { UserJobs.profile(bo.userId()).block }

        // The blacklist is reached the way a user reaches it, from the privacy screen's blacklist
        // row.
        val privacy: PrivacyActivity = UserJobs.launch { PrivacyActivity.starter(it) }
        UserJobs.click(privacy.findViewById(R.id.blackListLayout))
        val blacklist = UserJobs.next<BlackListActivity>(privacy)
        UserJobs.waitUntil("Bo is on the blacklist") { "Bo" in UserJobs.texts(blacklist) }

        // Unblocking asks nothing.
        UserJobs.click(profile.shareMenuItem<ShareAddBlackListTextView>())
        UserJobs.waitUntil("Bo is unblocked") { !UserJobs.profile(bo.userId()).block }
        // Each shareMenuItem call taps the title bar button again and reopens the menu. After
        // unblocking, the item's label is back to R.string.black.
        assertEquals(profile.getString(R.string.black), profile.shareMenuItem<ShareAddBlackListTextView>().text.toString())
    }
}

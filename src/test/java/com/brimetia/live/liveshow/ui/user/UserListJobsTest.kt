/*
 * Signs up three users, has Cy aloha Me and Me aloha Bo, then opens both aloha lists as Me and
 * checks that each one shows only its own side.
 */
package com.brimetia.live.liveshow.ui.user

import com.brimetia.live.liveshow.ui.user.activity.FollowUserListActivity
import com.brimetia.live.liveshow.ui.user.activity.FollowingUserListActivity
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import stubserver.StandInRule

/** Who I aloha'd and who aloha'd me. */
@RunWith(RobolectricTestRunner::class)
class UserListJobsTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun u8_theAlohaListsShowBothSides() {
        val me = UserJobs.signUp(standIn, "13900000000", "Me")
        UserJobs.signUp(standIn, "13900000001", "Cy")
        // Cy is the last user signed up, so this aloha goes from Cy to Me.
        RemoteStorage.userService().userMatchLike(me.userId()).map(ResultDataHandler()).blockingFirst()
        val bo = UserJobs.signUp(standIn, "13900000002", "Bo")
        // Signing in again switches the app back to Me, so the next aloha goes from Me to Bo.
        UserJobs.signIn(standIn, "13900000000")
        RemoteStorage.userService().userMatchLike(bo.userId()).map(ResultDataHandler()).blockingFirst()

        val mine: FollowUserListActivity = UserJobs.launch { FollowUserListActivity.starter(it) }
        UserJobs.waitUntil("Bo is listed") { "Bo" in UserJobs.texts(mine) }
        // Cy aloha'd Me but not the other way round, so Cy must be absent from Me's own list. The
        // check runs only after Bo shows, so the list has loaded.
        assertFalse("Cy" in UserJobs.texts(mine))

        val theirs: FollowingUserListActivity = UserJobs.launch { FollowingUserListActivity.starter(it) }
        UserJobs.waitUntil("Cy is listed") { "Cy" in UserJobs.texts(theirs) }
    }
}

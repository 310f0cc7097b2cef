/*
 * Shows the accounts the local user follows in three tabs. Each tab is a UserListFragment that
 * shares one ViewHolderConfig but pages through a different user-service call: closest, newest or
 * active. The title shows the local user's alohaCount. openUserProfile opens a profile tagged with
 * MyAloha logging data. A sticky ProfileUserDataChangeEvent is consumed once and removes that user
 * from every tab that holds a UserListFragment, unless the user's aloha flag is true.
 */
package com.brimetia.live.liveshow.ui.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.event.ProfileUserDataChangeEvent
import com.brimetia.live.liveshow.ui.user.common.AbsUserListActivity
import com.brimetia.live.liveshow.ui.user.common.ListFragmentPagerFragment
import com.brimetia.live.liveshow.ui.user.common.UserListFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import quavarix.android.framework.constants.ViewProfilePrefer
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.logger.LoggerModuleInfo
import quavarix.android.framework.logger.LoggerSender
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.sensorslog.ProfileSensorContext
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.sensorslog.SensorScene
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.view.TitleBarLayout
import quavarix.android.framework.view.recyclerview.ViewHolderConfig

class FollowUserListActivity : AbsUserListActivity() {

    /**
     * Set only in getUserListPagerFragment. onEvent reads it, so an event that arrives before that
     * method runs throws UninitializedPropertyAccessException.
     */
    lateinit var listPagerFragment: ListFragmentPagerFragment



    companion object {
        fun starter(context: Context?) {
            // A null context is ignored, and no activity starts.
            context?.run {
                startActivity(Intent(this, FollowUserListActivity::class.java))
                overridePendingTransition(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If no local user is stored, the title keeps whatever the layout gave it.
        val model = LocalStoreSettings.localUser.get()
        if (model != null) {
            // This activity never calls setContentView itself, so the title bar lookup depends on
            // super.onCreate having set the layout. A null alohaCount is shown as 0.
            findViewById<TitleBarLayout>(R.id.absUserListTitleBarLayout).title = getString(R.string.aloha_count, model.alohaCount ?: 0)
        }
    }

    override fun openUserProfile(model: UserModel) {
        // These logging values are the MyAloha module, the MyAloha source, the Setting origin and
        // the FollowerList scene. They mark the jump as coming from this list.
        var module = LoggerModuleInfo(
                ActionLog.ActionLogModule.MyAloha,
                ActionLog.ActionLogModule.Unknown,
                ActionLog.ActionLogModule.Unknown
        )
        var sensorContext = ProfileSensorContext(
                refer = ViewProfilePrefer.FollowingUserToProfile.value,
                postId = null,
                isMe = model.me,
                source = SensorPosition.MyAloha,
                originSource = SensorPosition.Setting,
                module = module,
                scene = SensorScene.FollowerList
        )

        ProfileActivity.starter(
                this,
                model,
                sensorContext,
                focusDataChange = true
        )
        // Besides starting the profile, this separately records a profile jump for the MyAloha
        // module and the user's id.
        LoggerSender.instance.logJump2Profile(ActionLog.ActionLogModule.MyAloha, model.userId())
    }

    /**
     * All three fragments share viewHolderConfig, so every tab renders rows and handles clicks in
     * the same way. Only the service call used for paging differs.
     */
    override fun getUserListPagerFragment(viewHolderConfig: ViewHolderConfig): ListFragmentPagerFragment {
        val likedClosestListFragment = UserListFragment().apply {
            this.viewConfig = viewHolderConfig
            this.getUserMatchList = { lastUserId ->
                networkStore.userService.userMatchLikedClosest(lastUserId)
            }
        }
        val likedNewestListFragment = UserListFragment().apply {
            this.viewConfig = viewHolderConfig
            this.getUserMatchList = { lastUserId ->
                networkStore.userService.userMatchLikedNewest(lastUserId)
            }
        }
        val likedActiveListFragment = UserListFragment().apply {
            this.viewConfig = viewHolderConfig
            this.getUserMatchList = { lastUserId ->
                networkStore.userService.userMatchLikedActive(lastUserId)
            }
        }

        // The pager is kept in the field so onEvent can later reach each tab fragment.
        listPagerFragment = ListFragmentPagerFragment.newInstance(
                likedClosestListFragment,
                likedNewestListFragment,
                likedActiveListFragment,
                1,
                getString(R.string.follow_list_pager_second_tab)
        )
        return listPagerFragment
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: ProfileUserDataChangeEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        // Each tab is checked on its own. A tab that is null or is not a UserListFragment is
        // skipped.
        removeUserFromList(listPagerFragment.firstTabFragment, event.userModel)
        removeUserFromList(listPagerFragment.secondTabFragment, event.userModel)
        removeUserFromList(listPagerFragment.thirdTabFragment, event.userModel)
    }

    private fun removeUserFromList(userMatchListFragment: Fragment?, userModel: UserModel) {
        // An aloha value of false or null removes the user from this tab. For example, aloha =
        // true leaves all three tabs unchanged.
        if (userMatchListFragment is UserListFragment && userModel.aloha != true) {
            userMatchListFragment.removeUserFromList(userModel)
        }
    }

}

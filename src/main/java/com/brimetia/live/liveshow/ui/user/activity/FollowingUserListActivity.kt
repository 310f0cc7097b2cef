/*
 * Shows three tabbed lists of users, each filled by a different userService query, and opens a
 * profile screen when a user is picked. getUserListPagerFragment builds the tabs and stores the
 * pager in listPagerFragment. onEvent later reads that pager to pass changed user data to each
 * tab, so the pager must be built before an event arrives. Opening a profile also sends a jump log
 * and a sensor context.
 */
package com.brimetia.live.liveshow.ui.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.event.ProfileUserDataChangeEvent
import com.brimetia.live.liveshow.ui.BaseActivity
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
import quavarix.android.framework.logger.proto.ActionLog.ActionLogModule
import quavarix.android.framework.sensorslog.ProfileSensorContext
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.sensorslog.SensorScene
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.view.TitleBarLayout
import quavarix.android.framework.view.recyclerview.ViewHolderConfig

class FollowingUserListActivity : AbsUserListActivity(){

    companion object{
        /**
         * A null context does nothing. Otherwise the activity is started and the transition is
         * applied through BaseActivity.
         */
        fun starter(context:Context?){
            if (context != null) {
                context.startActivity(Intent(context,FollowingUserListActivity::class.java))
                BaseActivity.overridePendingTransition(context)
            }
        }
    }
    /**
     * Set only in getUserListPagerFragment. Because it is lateinit, reading it in onEvent before
     * then would throw.
     */
    private lateinit var listPagerFragment:ListFragmentPagerFragment
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title is set only when a local user exists. A null alohaGetCount is formatted as 0.
        LocalStoreSettings.getLocalUser().value?.let {
            findViewById<TitleBarLayout>(R.id.absUserListTitleBarLayout).setTitle(
                getString(R.string.aloha_get_count, it.alohaGetCount ?: 0)
            )
        }
    }
    override fun openUserProfile(model: UserModel) {
        // MyAlohaGet is the only known module here; the other two slots are Unknown.
        val loggerModuleInfo = LoggerModuleInfo(
            ActionLogModule.MyAlohaGet,
            ActionLogModule.Unknown,
            ActionLogModule.Unknown
        )

        val sensorContext = ProfileSensorContext(
            ViewProfilePrefer.FollowerToProfile.value,
            null,
            model.me,
            SensorPosition.MyAlohaGet,
            SensorPosition.Unknown,
            loggerModuleInfo,
            SensorScene.FollowingList
        )
        ProfileActivity.starter(
            this,
            model,
            sensorContext,
            true
        )
        // Logged after ProfileActivity.starter is called, with the picked user's id.
        LoggerSender.logJump2Profile(ActionLogModule.MyAlohaGet, model.userId())
    }

    override fun getUserListPagerFragment(viewHolderConfig: ViewHolderConfig): ListFragmentPagerFragment {
        // All three tabs share viewHolderConfig and differ only in the fetch lambda. Each lambda
        // passes its argument straight to its service call.
        val firstList = UserListFragment().apply {
            viewConfig = viewHolderConfig
            getUserMatchList = { networkStore.userService.userMatchLikedMeClosest(it) }
        }
        val secondList = UserListFragment().apply {
            viewConfig = viewHolderConfig
            getUserMatchList = { networkStore.userService.userMatchLikedMeNewest(it) }
        }
        val thirdList = UserListFragment().apply {
            viewConfig = viewHolderConfig
            getUserMatchList = { networkStore.userService.userMatchLikedMeActive(it) }
        }
    // Hands over the three tabs in order, with 1 and the second tab's title string.
    listPagerFragment = ListFragmentPagerFragment.newInstance(
            firstList,
            secondList,
            thirdList,
            1,
            getString(R.string.following_list_pager_second_tab)
        )
        return listPagerFragment
    }
    /**
     * Because the subscription is sticky, an event posted before this screen subscribed is still
     * delivered. Removing it at once stops it from being delivered again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    fun onEvent(event: ProfileUserDataChangeEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        //个人资料页面可能会修改用户的数据,修改自己数据时,通知页面
        userDataChange(listPagerFragment.firstTabFragment, event.userModel)
        userDataChange(listPagerFragment.secondTabFragment, event.userModel)
        userDataChange(listPagerFragment.thirdTabFragment, event.userModel)
    }

    /**
     * A null fragment, or one that is not a UserListFragment, is skipped by the is check.
     */
    private fun userDataChange(userMatchListFragment: Fragment?, userModel: UserModel?) {
        if(userMatchListFragment is UserListFragment){
            userMatchListFragment.userDataChangeNotify(userModel)
        }
    }
}

/*
 * Shows the user's block list in one UserListFragment whose pages come from the user service's
 * black-list call, which receives the fragment's lastUserId unchanged. Tapping a row opens that
 * user's profile with a sensor context marked as coming from the block list. A sticky
 * ProfileUserDataChangeEvent is consumed once and removes that user from the list unless the user
 * is still blocked. The fragment is built lazily, so onCreate and onEvent work on the same
 * instance.
 */
package com.brimetia.live.liveshow.ui.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.event.ProfileUserDataChangeEvent
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.user.common.UserListFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import quavarix.android.framework.constants.ViewProfilePrefer
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.logger.LoggerModuleInfo
import quavarix.android.framework.logger.logLazy
import quavarix.android.framework.logger.actions.BackLogAction
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.sensorslog.ProfileSensorContext
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.view.TitleBarLayout

class BlackListActivity : BaseActivity() {

    /**
     * Whichever of onCreate or onEvent touches this first creates the fragment; both then share
     * that one instance.
     */
    private val userList by lazy {
        UserListFragment().apply {
            // Rows that are not a UserModel are ignored, so nothing opens for them.
            viewConfig.onItemClick { model ->
                if (model is UserModel) {
                    // All three module levels are left Unknown for jumps from this screen.
                    var info = LoggerModuleInfo(
                            ActionLog.ActionLogModule.Unknown,
                            ActionLog.ActionLogModule.Unknown,
                            ActionLog.ActionLogModule.Unknown
                    )

                    val sensorContext = ProfileSensorContext(
                            refer = ViewProfilePrefer.BlackListToProfile.value,
                            postId = null,
                            isMe = model.me,
                            source = SensorPosition.Unknown,
                            originSource = SensorPosition.Unknown,
                            module = info,
                            scene = null
                    )

                    // The trailing true is the flag that FollowUserListActivity passes by name as
                    // focusDataChange.
                    ProfileActivity.starter(this@BlackListActivity, model, sensorContext, true)
                }
            }
            getUserMatchList = { lastUserId ->
                networkStore.userService.userBlackList(lastUserId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_black_list)
        // The back button logs the back action before it finishes the activity.
        findViewById<TitleBarLayout>(R.id.blackListTitleBarLayout).setLeftOptionEvent {
            BackLogAction.logBack()
            finish()
        }

        supportFragmentManager.beginTransaction()
                .replace(R.id.contentLayout, userList)
                .commit()
    }

    companion object {
        fun starter(context: Context) {
            context.startActivity(Intent(context, BlackListActivity::class.java))
            overridePendingTransition(context)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: ProfileUserDataChangeEvent) {
        // Removing the sticky event keeps it from being delivered again to later subscribers.
        EventBus.getDefault().removeStickyEvent(event)
        // A block value of false or null removes the user, and true keeps them listed.
        if (event.userModel.block != true) {
            logLazy { "profile onDestroy data change black list:${event.userModel.block}  ${event.userModel.userId()}" }
            userList.removeUserFromList(event.userModel)
        }
    }


}

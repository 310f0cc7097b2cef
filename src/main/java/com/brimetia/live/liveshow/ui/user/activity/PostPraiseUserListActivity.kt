/*
 * Shows the users who liked a post by reusing a shared user list fragment inside the black list
 * screen layout. The starter function packs the post id and like count into the intent. onCreate
 * reads them back, puts the count into the title and then attaches the lazily built fragment. The
 * fragment loads its pages through postPraiseUserList for that post id, and tapping a user opens
 * their profile.
 */
package com.brimetia.live.liveshow.ui.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.user.common.UserListFragment

import kotlinx.android.synthetic.main.activity_black_list.*

import quavarix.android.framework.constants.ViewProfilePrefer
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.logger.LoggerModuleInfo
import quavarix.android.framework.logger.actions.BackLogAction
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.sensorslog.ProfileSensorContext
import quavarix.android.framework.sensorslog.SensorPosition

class PostPraiseUserListActivity : BaseActivity() {

    var postId: String? = null


    /**
     * The fragment is lazy so that it is first built when onCreate commits it, which is after
     * postId has been read from the intent; if it were touched earlier, postId would still be null
     * and no loader would be set.
     */
    val userList by lazy {
        UserListFragment().also {
            // Only UserModel items react to a tap; every other item type is ignored.
            it.viewConfig.onItemClick { any ->
                when (any) {
                    is UserModel -> {
                        val loggerModuleInfo =
                            LoggerModuleInfo(ActionLog.ActionLogModule.Unknown, null, null)
                        // The profile visit is tagged with the feed-like-to-profile preference,
                        // and both sensor positions are Unknown.
                        val profileSensorContext = ProfileSensorContext(
                            ViewProfilePrefer.FeedLikeToProfile.value,
                            null,
                            any.me,
                            SensorPosition.Unknown,
                            SensorPosition.Unknown,
                            loggerModuleInfo,
                            null
                        )
                        ProfileActivity.starter(
                            this,
                            any, profileSensorContext, true
                        )
                    }
                }
            }
            // Each request the fragment builds is forwarded together with this post id; when
            // postId is null, getUserMatchList is left as it was.
            postId?.let { postId ->
                it.getUserMatchList = { userListRequest ->
                    it.networkStore.userService
                        .postPraiseUserList(postId, userListRequest)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_black_list)
        // This must come before the transaction below, because that is where the lazy userList is
        // first built and where it captures postId.
        this.postId = intent.getStringExtra(Post_Praise_User_List_POST_ID)
        // A missing extra falls back to 0, so the title is then formatted with a count of 0.
        val count =
            intent.getIntExtra(Post_Praise_User_List_POST_LIKE_COUNT, 0)
        blackListTitleBarLayout.setTitle(resources.getString(R.string.feed_like_title, count))

        blackListTitleBarLayout.setLeftOptionEvent {
            BackLogAction.logBack()
            finish()
        }

        // replace drops any fragment already in contentLayout before adding the list.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.contentLayout, userList)
            .commit()
    }

    companion object {
        var Post_Praise_User_List_POST_ID = "Post_Praise_User_List_POST_ID"
            private set
        var Post_Praise_User_List_POST_LIKE_COUNT = "Post_Praise_User_List_POST_LIKE_COUN"
            private set

        /**
         * The same companion keys are used here and in onCreate, so the extras written here are
         * the ones read back there.
         */
        fun starter(context: Context, postId: String, postCount: Int) {
            val intent = Intent(context, PostPraiseUserListActivity::class.java).apply {
                putExtra(Post_Praise_User_List_POST_ID, postId)
                putExtra(Post_Praise_User_List_POST_LIKE_COUNT, postCount)
            }
            context.startActivity(intent)
            overridePendingTransition(context)
        }
    }
}

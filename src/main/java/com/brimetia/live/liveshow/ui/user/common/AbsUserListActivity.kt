/*
 * Base screen for user lists. It shows a title bar whose left option logs a back action and closes
 * the screen, and it fills the fragment area with a pager that the subclass builds. The subclass
 * gets a ViewHolderConfig in which a row click and an avatar click both call openUserProfile.
 */
package com.brimetia.live.liveshow.ui.user.common

import android.os.Bundle
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseActivity
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.logger.actions.BackLogAction
import quavarix.android.framework.view.TitleBarLayout
import quavarix.android.framework.view.recyclerview.ViewHolderConfig

/**
 * 用户列表页的基类
 */
abstract class AbsUserListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_list_pager)

        findViewById<TitleBarLayout>(R.id.absUserListTitleBarLayout).setLeftOptionEvent {
            BackLogAction.logBack()
            finish()
        }

        // replace removes any fragment already in fragmentLayout, such as one restored after
        // recreation, and puts a fresh pager there.
        supportFragmentManager.beginTransaction().replace(
            R.id.fragmentLayout,
            getUserListPagerFragment(createUserMatchListViewHolderConfig())
        ).commit()
    }

    abstract fun getUserListPagerFragment(viewHolderConfig: ViewHolderConfig):ListFragmentPagerFragment

    /**
     * 打开用户的个人资料页面
     */
    abstract fun openUserProfile(model: UserModel)

    private fun createUserMatchListViewHolderConfig(): ViewHolderConfig {
        val function: (o: Any?) -> Unit = { o: Any? ->
            if (o is UserModel) {
                openUserProfile(o)
            }
        }

        val config = ViewHolderConfig()
        config.setItemClickAction(function)
        config.setViewClickActions(mutableMapOf(R.id.avatarImageView to function))
        return config
    }

}

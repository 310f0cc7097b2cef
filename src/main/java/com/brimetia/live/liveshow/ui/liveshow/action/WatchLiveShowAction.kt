/*
 * Menu item for watching the user's live show: start passes profileData.userId to callback as a
 * String, then calls finished, so profileData must be set first.
 */
package com.brimetia.live.liveshow.ui.liveshow.action

import com.brimetia.live.liveshow.ui.liveshow.profile.ActionItemViewWrapper
import quavarix.android.framework.R

class WatchLiveShowAction : ProfileAction<String>("WatchLiveShowAction") {
    override fun configView(actionItem: ActionItemViewWrapper) {
        actionItem.setMenuIcon(null, R.mipmap.watch_liveshow)
        actionItem.setMenuName("观看直播")
    }

    override fun start(finished: () -> Unit) {
        callback?.invoke(profileData.userId)
        finished()
    }

}

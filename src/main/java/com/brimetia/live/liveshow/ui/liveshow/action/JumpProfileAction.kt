/*
 * Menu item that opens the full profile: it draws a fixed icon and label, and start sends no
 * request, only passing true to callback and then calling finished.
 */
package com.brimetia.live.liveshow.ui.liveshow.action

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.liveshow.profile.ActionItemViewWrapper

open class JumpProfileAction : ProfileAction<Boolean>("JumpProfileAction") {

    override fun configView(actionItem: ActionItemViewWrapper) {
        actionItem.setMenuIcon(null, R.mipmap.ic_jump_profile)
        actionItem.setMenuName("查看资料")
    }

    override fun start(finished: () -> Unit) {
        callback?.invoke(true)
        finished()
    }
}

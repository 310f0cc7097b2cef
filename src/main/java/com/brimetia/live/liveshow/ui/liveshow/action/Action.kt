/*
 * Defines the contract for a profile menu action: data is pushed in through the two setters,
 * configView draws its menu item, and start runs it.
 */
package com.brimetia.live.liveshow.ui.liveshow.action

import com.brimetia.live.liveshow.ui.liveshow.profile.ActionItemViewWrapper
import com.brimetia.live.liveshow.ui.liveshow.profile.MiniProfileData
import quavarix.android.framework.data.user.model.UserModel

interface Action {

    fun start(finished: () -> Unit = {})

    fun setUserData(user: UserModel?)

    fun setMiniProfileData(miniProfileData: MiniProfileData?)

    fun configView(actionItem: ActionItemViewWrapper)


}

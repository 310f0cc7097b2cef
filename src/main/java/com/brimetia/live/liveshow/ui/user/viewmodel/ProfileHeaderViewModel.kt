/*
 * Bundles profile header state: a recycler view, avatar list, selected index and optional user.
 */
package com.brimetia.live.liveshow.ui.user.viewmodel

import com.brimetia.live.liveshow.view.widget.PullZoomRecyclerView
import quavarix.android.framework.data.user.model.AvatarProfileModel
import quavarix.android.framework.data.user.model.UserModel

data class ProfileHeaderViewModel(
    val recycler: PullZoomRecyclerView,
    var avatarProfile: List<AvatarProfileModel> = mutableListOf(),
    var avatarProfilePosition: Int = 0,
    var userModel: UserModel? = null
)

package com.brimetia.live.liveshow.data.live.model

import quavarix.android.framework.data.common.model.ImageModel
import quavarix.android.framework.data.user.model.UserModel
import java.io.Serializable

/**
 * A broadcast banner of the live list, with the avatars of some of its users.
 */
data class BroadcastModel(
        val id: String,
        val icon: ImageModel?,
        val title: String?,
        val url: String,
        val userList: List<UserModel>
) : Serializable

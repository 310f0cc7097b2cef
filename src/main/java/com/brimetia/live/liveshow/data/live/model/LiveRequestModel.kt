/*
 * Pairs a nullable user with a nullable id; either may be missing.
 */
package com.brimetia.live.liveshow.data.live.model

import quavarix.android.framework.data.user.model.UserModel

data class LiveRequestModel(
    val user: UserModel?, val id: String?
)

/*
 * Pairs a nullable user with a nullable icon image, and both must be passed explicitly.
 */
package com.brimetia.live.liveshow.data.live.result

import quavarix.android.framework.data.common.model.ImageModel
import quavarix.android.framework.data.user.model.UserModel

data class LiveSeatResult(
        val user: UserModel?,
        val iconImage: ImageModel?
)

/*
 * Immutable value wrapping a single UserModel, with value equality and no behavior.
 */
package com.brimetia.live.liveshow.ui.liveshow.event

import quavarix.android.framework.data.user.model.UserModel

data class OpenMiniProfileAvatarsEvent(
        val user: UserModel
)

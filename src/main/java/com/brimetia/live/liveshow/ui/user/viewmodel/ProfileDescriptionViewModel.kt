/*
 * Pairs a fixed UserModel with a mutable animation-finished flag starting false.
 */
package com.brimetia.live.liveshow.ui.user.viewmodel

import quavarix.android.framework.data.user.model.UserModel

data class ProfileDescriptionViewModel(
        val userModel: UserModel,
        var isAnimationFinish: Boolean = false
)

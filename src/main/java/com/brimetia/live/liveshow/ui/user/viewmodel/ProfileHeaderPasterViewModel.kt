/*
 * Holds a fixed user and a reassignable nullable paster ad with no default.
 */
package com.brimetia.live.liveshow.ui.user.viewmodel

import quavarix.android.framework.data.user.model.ProfilePasterAdModel
import quavarix.android.framework.data.user.model.UserModel

data class ProfileHeaderPasterViewModel(
        val user: UserModel,
        var profilePasterAd: ProfilePasterAdModel?
)

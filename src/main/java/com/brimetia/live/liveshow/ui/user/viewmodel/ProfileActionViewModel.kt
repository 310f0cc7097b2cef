/*
 * Wraps one required, read-only UserModel reference in a data class.
 */
package com.brimetia.live.liveshow.ui.user.viewmodel

import quavarix.android.framework.data.user.model.UserModel

data class ProfileActionViewModel(
        val userModel: UserModel
)

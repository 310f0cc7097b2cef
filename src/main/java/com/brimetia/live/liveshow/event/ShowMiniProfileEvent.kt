/*
 * Carries a UserModel; showWatchLiveShowBtn defaults false, showBanBtn true, showMethod null, all
 * three mutable.
 */
package com.brimetia.live.liveshow.event

import quavarix.android.framework.data.user.model.UserModel

class ShowMiniProfileEvent(
    val userModel: UserModel,
    var showWatchLiveShowBtn: Boolean = false,
    var showBanBtn: Boolean = true,
    var showMethod: String? = null
)

/*
 * Carries one flag saying whether the online show is open.
 */
package com.brimetia.live.liveshow.ui.user.viewmodel

data class ProfileLiveStateModel(
    val onlineShowOpen: Boolean = false)

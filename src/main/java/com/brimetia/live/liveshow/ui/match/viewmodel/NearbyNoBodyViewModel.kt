package com.brimetia.live.liveshow.ui.match.viewmodel

/**
 * description : 附近没有更多用户提示
 */
data class NearbyNoBodyViewModel(val message: String?)

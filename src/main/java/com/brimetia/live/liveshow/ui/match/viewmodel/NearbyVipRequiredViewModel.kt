package com.brimetia.live.liveshow.ui.match.viewmodel

/**
 * description : 需要VIP提示
 */
data class NearbyVipRequiredViewModel(val message: String? = null)

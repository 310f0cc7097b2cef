package com.brimetia.live.liveshow.ui.main.event

/**
 * 配置MainTabBar显示隐藏状态参数Event
 *
 */
data class ConfigMainTabBarShowStatusEvent(var show: Boolean = false)

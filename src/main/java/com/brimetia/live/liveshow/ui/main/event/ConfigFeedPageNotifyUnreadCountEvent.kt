package com.brimetia.live.liveshow.ui.main.event

/**
 * 动态页面刷新未读数
 *
 */
class ConfigFeedPageNotifyUnreadCountEvent {
}

package com.brimetia.live.liveshow.ui.main.event

/**
 * 底部导航刷新数据Event
 *
 */
class RefreshBottomTabUnreadCountEvent {
}

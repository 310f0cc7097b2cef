package com.brimetia.live.liveshow.ui.main.event

/**
 * 消息页面刷新未读数
 *
 */
class ConfigChatPageUnreadCountEvent {
}

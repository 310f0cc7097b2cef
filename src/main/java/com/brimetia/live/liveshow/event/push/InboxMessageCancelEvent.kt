package com.brimetia.live.liveshow.event.push

/**
 * 私信消息撤回事件
 *
 */
data class InboxMessageCancelEvent(val sessionId: String, val messageId: String)

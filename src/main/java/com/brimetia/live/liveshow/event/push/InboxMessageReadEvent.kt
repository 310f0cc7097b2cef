package com.brimetia.live.liveshow.event.push

/**
 * 私信消息已读事件
 *
 */
data class InboxMessageReadEvent(val sessionId: String, val messageIds: List<String>)

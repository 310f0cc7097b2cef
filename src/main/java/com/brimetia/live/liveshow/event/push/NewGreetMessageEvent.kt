package com.brimetia.live.liveshow.event.push

/**
 * 新消息事件
 *
 */
data class NewGreetMessageEvent(val fromUserId: String)

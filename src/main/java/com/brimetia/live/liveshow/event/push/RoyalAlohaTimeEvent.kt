package com.brimetia.live.liveshow.event.push

/**
 * 皇家 Aloha 时间事件
 *
 */
data class RoyalAlohaTimeEvent(val itemId: String)

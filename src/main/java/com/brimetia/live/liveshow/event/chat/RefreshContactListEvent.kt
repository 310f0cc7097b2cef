package com.brimetia.live.liveshow.event.chat

/**
 * 刷新联系人列表事件
 *
 */
class RefreshContactListEvent

package com.brimetia.live.liveshow.ui.contact

import com.brimetia.live.liveshow.ui.main.event.ConfigChatPageUnreadCountEvent
import com.brimetia.live.liveshow.ui.main.event.RefreshBottomTabUnreadCountEvent
import org.greenrobot.eventbus.EventBus

/**
 * Tells the screens that show chat unread counts (the main tab badge, the message page, the
 * unmatched list) that the counts changed.
 */
object UnreadCountUnMatchForOtherSessionWatcher {

    fun sentChatUnreadCountChangeEvent() {
        EventBus.getDefault().post(RefreshBottomTabUnreadCountEvent())
        EventBus.getDefault().post(ConfigChatPageUnreadCountEvent())
    }
}

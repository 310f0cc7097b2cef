package com.brimetia.live.liveshow.event.push

import com.brimetia.live.liveshow.data.push.model.NewMatchPush
import quavarix.android.framework.data.user.model.UserModel

/**
 * 配对用户通知事件
 *
 */
data class MatchUserNotifyEvent(val user: UserModel, val pushModel: NewMatchPush)

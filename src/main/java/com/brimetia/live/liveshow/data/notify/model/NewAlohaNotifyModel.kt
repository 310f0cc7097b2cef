package com.brimetia.live.liveshow.data.notify.model

import quavarix.android.framework.data.user.model.UserModel

/**
 * 未读的打招呼消息
 */
data class NewAlohaNotifyModel(
        val fromUser: UserModel,
        /**
         * sayHi就填say_hi，favor挽留则填favor
         */
        val type: String,
        var unread: Boolean = false,
        var createTimeMillis: Long = 0
)

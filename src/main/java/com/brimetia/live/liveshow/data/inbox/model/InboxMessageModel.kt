/*
 * Immutable record of one inbox entry: type, sender, send time, item id, and read and cancel
 * flags.
 */
package com.brimetia.live.liveshow.data.inbox.model

import quavarix.android.framework.data.user.model.UserModel

data class InboxMessageModel(
        val type: String,
        //是否自己发送
        val mine: Boolean,
        //谁发送的
        val sender: UserModel,
        //发送时机
        val createTimeMillis: Long,
        val itemId: String,
        //有没有未读
        val unread: Boolean,
        val cancel: Boolean,
        val receiverUnread: Boolean
)

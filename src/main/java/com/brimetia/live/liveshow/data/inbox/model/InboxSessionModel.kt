package com.brimetia.live.liveshow.data.inbox.model

import quavarix.android.framework.data.user.model.UserModel

/**
 * A conversation of the inbox: whom it is with, its unread count, its newest message text and
 * when it last changed. exposure marks an unmatched conversation the other side opened.
 */
data class InboxSessionModel(
        val itemId: String,
        val type: String,
        val sender: UserModel,
        val unread: Int,
        val exposure: Boolean,
        val lastMessage: String?,
        val updateTimeMillis: Long
)

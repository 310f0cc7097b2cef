/*
 * Holds one broadcast message with its sender, optional link and link title, and read state, and
 * reports its sender and type through the shared notification contract.
 */
package com.brimetia.live.liveshow.data.notify.model

import quavarix.android.framework.data.user.model.UserModel

data class AnnounceNotifyModel(
        // 广播消息发送者
        val fromUser: UserModel,
        val type: NotifyType,
        // 广播消息链接
        val link: String?,
        // 广播消息
        val message: String,
        // 广播链接显示title
        val linkTitle: String?,
        // 是否未读?
        var unread: Boolean = false,
        // 消息创建时间?
        var createTime: Long = 0
) : AbsNotifyModel{
    /**
     * This is never null, because fromUser is required even though the interface allows null.
     */
    override val notifyUser: UserModel get() {
        return fromUser
    }

    override val notifyType: NotifyType get() {
        return type
    }
}

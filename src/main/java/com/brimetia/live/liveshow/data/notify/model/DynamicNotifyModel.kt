/*
 * Holds one notification about a post, with its sender, the post, recent comments and the latest
 * comment. It reports its sender and type through the shared notification contract.
 */
package com.brimetia.live.liveshow.data.notify.model

import java.io.Serializable

import quavarix.android.framework.data.feed.model.FeedModel
import quavarix.android.framework.data.feed.model.PostCommentModel
import quavarix.android.framework.data.user.model.UserModel

/**
 * Java serialization fails at runtime unless the UserModel, FeedModel and PostCommentModel values
 * held here are serializable too.
 */
data class DynamicNotifyModel(
        /**
         *
        【type 值含义 （必传参数） 】
        like : 点赞
        hyperlinkComment : 互动评论 , 针对原有空间/状态下面的评论；目收件人应包含文中评论中 “@”的每个人 ；如果原有评论下面有其他“ @”人的评论， 则整个楼层的评论被指代的每人，都会收到新的回复；
        comment : 追加评论 ，即在原有评论下面，追加评论，评论的layout，参考微信
         */
        val type: NotifyType,
        val fromUser: UserModel?,

        /**
         * 对应的帖子内容单元
         */
        val post: FeedModel?,

        // 是否已经读了?
        var unread: Boolean = false,

        // 最近的一些评论
        val recentComments: MutableList<PostCommentModel>?,

        // 最新的一条评论?
        val comment: PostCommentModel?,

        // 创建时间
        val createTime: Long = 0
) : AbsNotifyModel, Serializable {

        /**
         * This is null whenever no sender was supplied, so callers must handle null.
         */
        override val notifyUser: UserModel? get() {
                return fromUser
        }

        override val notifyType: NotifyType get() {
                return type
        }
}

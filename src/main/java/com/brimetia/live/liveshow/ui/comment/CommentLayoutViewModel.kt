/*
 * Holds the post, user and sensor-logging context for a comment layout. commentCount is its only
 * mutable field, so the count can change while the dialog is open and be reported when it hides.
 */
package com.brimetia.live.liveshow.ui.comment

import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.sensorslog.SensorScene

data class CommentLayoutViewModel(
    val postId: String,//帖子Id
    val isPostHost: Boolean,//是否是发布者本人
    var commentCount: Int = 0,//评论数
    val userId: String,//用户Id

    /// 帖子类型
    val feedType: String,

    /// 所属关系
    val relationship: String = "无关系",
    val commentPosition: SensorPosition,//当前评论场景

    /// 用于添加评论使用的唯一标识
    val uniqueId: String,

    /// 话题名称
    val hashTagName:String?,

    /// 回复的评论Id
    val relatedCommentId: String?,

    val commentScene:SensorScene?
)

package com.brimetia.live.liveshow.data.notify.model

/**
 * The kinds of notifications; type is the "type" string that the server sends for each.
 */
enum class NotifyType(val type: String) {
    PostLike("PostLike"),
    PostTag("PostTag"),
    PostComment("PostComment"),
    PostCommentReplyOnMyPost("PostCommentReplyOnMyPost"),
    PostCommentReplyOnOthersPost("PostCommentReplyOnOthersPost"),
    Announce("Announce")
}

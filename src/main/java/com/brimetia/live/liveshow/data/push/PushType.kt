package com.brimetia.live.liveshow.data.push

/**
 * The kinds of pushes; type is the "type" string of the payload, the constant's own name, so that
 * PushType.valueOf(type) finds it.
 */
enum class PushType {
    InboxMessageNew,
    MessageNewSnapPhoto,
    MessageNewSnapText,
    MessageNotice,
    MessageScreenCapture,
    MessageCancel,
    MessageDestory,
    MessageRead,
    GreetMessage,
    NewMatch,
    Aloha,
    AlohaTime,
    RoyalAlohaTime,
    Announce,
    InstagramSyncDone,
    LiveShowStart,
    NewHashtag,
    PostTag,
    PostComment,
    PostCommentReplyOnMyPost,
    PostCommentReplyOnOthersPost,
    PostLike,
    Free;

    val type: String
        get() = name

    /**
     * The notification id that pushes of this type share, so a new one replaces the one shown.
     */
    fun notifyId(): Int = ordinal + 1
}

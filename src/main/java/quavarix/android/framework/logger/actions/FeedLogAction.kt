/*
 * Builds feed-interaction action-log events and hands each one to LoggerSender.send with an
 * ActionLogType and a map of parameters keyed by ActionLogParamType values. Most post-related
 * methods start from buildParams, which supplies the shared post, module and recommendation keys.
 * They then add their own keys to that mutable map before sending. Other methods build their maps
 * directly or send no parameters. The object keeps no state, and every call creates a fresh map,
 * so calls can come in any order.
 */
package quavarix.android.framework.logger.actions

import quavarix.android.framework.logger.LoggerModuleInfo
import quavarix.android.framework.logger.LoggerSender
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.logger.proto.ActionLog.ActionLogModule
import quavarix.android.framework.logger.proto.ActionLog.ActionLogModule.Unknown
import quavarix.android.framework.logger.proto.ActionLog.ActionLogType
import quavarix.android.framework.logger.type.ActionLogParamType.*

/**
 * 动态日志事件
 */
object FeedLogAction {
    // With JvmField, Java callers read FeedLogAction.instance as a static field instead of going
    // through an INSTANCE accessor.
    @JvmField
    val instance: FeedLogAction = this
    // Adds only the inputs that are present and returns the map as mutable so callers can add
    // event keys. For example, info null, postId "p1" and recommendId null give a map with just
    // PostId. When info is present, Module is always written, while Source and OriginSource fall
    // back to Unknown. A non-null info therefore always contributes exactly three keys.
    fun buildParams(info: LoggerModuleInfo?, postId: String?, recommendId: String?): MutableMap<String, ActionLog.ParamValue> {
        val params = mutableMapOf<String, ActionLog.ParamValue>()

        if (postId != null) {
            params[PostId.value] = LoggerSender.stringParamValue(postId)
        }
        if (info != null) {
            params[Module.value] = LoggerSender.moduleParamValue(info.currentModule)
            // The Unknown fallback keeps Source present whenever info exists, even if it recorded
            // no source.
            params[Source.value] = LoggerSender.moduleParamValue(info.source ?: Unknown)
            params[OriginSource.value] = LoggerSender.moduleParamValue(info.originSource ?: Unknown)
        }

        if (recommendId != null) {
            params[RecommendId.value] = LoggerSender.stringParamValue(recommendId)
        }

        return params
    }

    // Carries only the source module, with no post or recommendation keys.
    fun logNavFeedClick(source: ActionLogModule) {
        LoggerSender.send(ActionLogType.NavBtnFeedClick, mutableMapOf(
                Source.value to LoggerSender.moduleParamValue(source)
        ))
    }

    fun logPublishClick(source: ActionLogModule){
        LoggerSender.send(ActionLogType.PageFeedBtnPublishClick, mutableMapOf(
                Source.value to LoggerSender.moduleParamValue(source)
        ))
    }

    fun logLikeClick(info: LoggerModuleInfo?, postId: String, liked: Boolean, recommendId: String?) {
        val params = buildParams(info, postId, recommendId)
        // The liked flag is stored under the Btn key, added after the shared keys.
        params[Btn.value] = LoggerSender.boolParamValue(liked)
        LoggerSender.send(ActionLogType.PageFeedBtnLikeClick, params)
    }

    // recommendId defaults to null, so callers that omit it produce no RecommendId key.
    fun logCommentClick(info: LoggerModuleInfo?, postId: String, recommendId: String? = null) {
        LoggerSender.send(ActionLogType.PageFeedBtnCommentClick, buildParams(info, postId,recommendId))
    }

    fun logShareClick(info: LoggerModuleInfo?, postId: String?, toWhere: ActionLog.ShareTo, recommendId: String?) {
        val params = buildParams(info, postId, recommendId)
        // The share target is stored under the ToWhere key. postId is nullable here, so PostId may
        // be absent.
        params[ToWhere.value] = LoggerSender.shareToParamValue(toWhere)
        LoggerSender.send(ActionLogType.PageFeedBtnShareClick, params)
    }

    // Sends only the post id. It does not use module info or buildParams.
    fun logReportClick(postId: String) {
        LoggerSender.send(ActionLogType.PageFeedBtnReportClick, mutableMapOf(
                PostId.value to LoggerSender.stringParamValue(postId)
        ))
    }

    // The three counts go out as int parameters in one event, with no post or module context.
    fun logNotifyClick(alohaCnt: Int, likeCnt: Int, remindCnt: Int) {
        LoggerSender.send(ActionLogType.PageFeedBtnNotifyClick, mutableMapOf(
                AlohaCnt.value to LoggerSender.intParamValue(alohaCnt),
                LikeCnt.value to LoggerSender.intParamValue(likeCnt),
                RemindCnt.value to LoggerSender.intParamValue(remindCnt)
        ))
    }

    // The postId argument is written under the HashTagId key. Source is sent as the string from
    // source.value, not as a module value.
    fun logHashtagClick(postId: String? , source: LoggerSender.LoggerSource) {
        LoggerSender.send(ActionLogType.HashtagClick, mutableMapOf(
                HashTagId.value to LoggerSender.stringParamValue(postId),
                Source.value to LoggerSender.stringParamValue(source.value)
        ))
    }

    fun logHashtagLinkClick(hashtagId: String) {
        LoggerSender.send(ActionLogType.HashtagLinkClick, mutableMapOf(
                HashTagId.value to LoggerSender.stringParamValue(hashtagId)
        ))
    }

    fun logFeedLinkClick(info: LoggerModuleInfo?, postId: String?, url: String?, sponsor: Boolean?) {
        // buildParams gets a null recommendId, so this event never carries RecommendId.
        val params = buildParams(info, postId, null)
        // url and sponsor are added only when they are non-null, so an absent key means the caller
        // passed null.
        if (url != null) {
            params[Url.value] = LoggerSender.stringParamValue(url)
        }
        if (sponsor != null) {
            params[Sponsor.value] = LoggerSender.boolParamValue(sponsor)
        }
        LoggerSender.send(ActionLogType.FeedLinkClick, params)
    }

    fun logLikeCancel(info: LoggerModuleInfo?, postId: String, recommendId: String?) {
        LoggerSender.send(ActionLogType.PageFeedLikeCancel, buildParams(info, postId, recommendId))
    }

    // Sends the event with no parameter map at all.
    fun logNavRecommendClick() {
        LoggerSender.send(ActionLogType.NavBtnFeedRecommendClick)
    }

    // The comment text is always included. ReplyUser is added only when the comment answers
    // someone.
    fun logComment(info: LoggerModuleInfo?, postId: String?, comment: String, replyUser: String?, recommendId: String? = null) {
        val params = buildParams(info, postId, recommendId)
        params[Comment.value] = LoggerSender.stringParamValue(comment)
        if (replyUser != null) {
            params[ReplyUser.value] = LoggerSender.stringParamValue(replyUser)
        }
        LoggerSender.send(ActionLogType.PageFeedComment, params)
    }

    // Builds its map directly rather than through buildParams, so failed comments carry no module
    // or recommendation keys.
    fun logCommentFail(postId: String?, comment: String, replyUser: String?) {
        val params = mutableMapOf(
            PostId.value to LoggerSender.stringParamValue(postId),
            Comment.value to LoggerSender.stringParamValue(comment)
        )
        if (replyUser != null) {
            params[ReplyUser.value] = LoggerSender.stringParamValue(replyUser)
        }

        LoggerSender.send(ActionLogType.PageFeedCommentFail, params)
    }

    fun logDetailPageEnter(info: LoggerModuleInfo?, postId: String?) {
        // Detail-page entry passes a null recommendId to buildParams, so it only records post and
        // module context.
        LoggerSender.send(ActionLogType.PageFeedDetailPageEnter, buildParams(info, postId, null))
    }

    fun logNotInterest(info: LoggerModuleInfo?, postId: String?) {
        LoggerSender.send(ActionLogType.PageFeedNotInterest, buildParams(info, postId, null))
    }

    fun logCopyLink(info: LoggerModuleInfo?, postId: String?, recommendId: String?) {
        LoggerSender.send(ActionLogType.PageFeedCopyLink, buildParams(info, postId, recommendId))
    }

    // WatchTime and Complete are written unconditionally, even when watchTime is null.
    fun logVideoPlay(info: LoggerModuleInfo?, postId: String?, watchTime: String?, complete: Boolean, recommendId: String?) {
        val params = buildParams(info, postId, recommendId)
        params[WatchTime.value] = LoggerSender.stringParamValue(watchTime)
        params[Complete.value] = LoggerSender.boolParamValue(complete)
        LoggerSender.send(ActionLogType.PageFeedVideoFeedPlay,  params)
    }

    fun logFriendFeedBtnClick() {
        LoggerSender.send(ActionLogType.PageFeedFriendFeedBtnClick)
    }

    // Takes the module as a required argument instead of a LoggerModuleInfo, so no Source or
    // OriginSource keys are sent.
    fun logClickToStream(module: ActionLogModule, postId: String, userId: String?, hashtagId: String?) {
        val params = mutableMapOf(
            Module.value to LoggerSender.moduleParamValue(module),
            PostId.value to LoggerSender.stringParamValue(postId)
        )

        if (userId != null) {
            params[UserId.value] = LoggerSender.stringParamValue(userId)
        }

        if (hashtagId != null) {
            params[HashTagId.value] = LoggerSender.stringParamValue(hashtagId)
        }

        LoggerSender.send(ActionLogType.PageFeedClickToStream, params)
    }

    // Sponsor and IsVideo are always written, on top of the shared keys from buildParams.
    fun logView(info: LoggerModuleInfo?, postId: String, sponsor: Boolean, unaloha: Boolean, recommendId: String?, isVideo: Boolean) {
        val params = buildParams(info, postId, recommendId)

        params[Sponsor.value] = LoggerSender.boolParamValue(sponsor)
        params[IsVideo.value] = LoggerSender.boolParamValue(isVideo)
        // Unaloha is added only when true. A false value is shown by the key being absent, not by
        // a false entry.
        if (unaloha){
            params[Unaloha.value] = LoggerSender.boolParamValue(unaloha)
        }
        if (recommendId!=null){
            params[RecommendId.value] = LoggerSender.stringParamValue(recommendId)
        }
        LoggerSender.send(ActionLogType.FeedView, params)
    }
}

/*
 * Records profile actions as action log events. Each public method picks one
 * ActionLog.ActionLogType and builds a map from key to ActionLog.ParamValue with
 * LoggerSender.instance's converters, then passes both to LoggerSender.instance.send, or sends the
 * type alone when there is nothing to attach. Apart from the key strings no state is kept, so the
 * methods can be called in any order. logAloha starts from the module map made by buildParamMap,
 * and logJump2Profile starts from the map returned by FeedLogAction.instance.buildParams; both
 * then add their own keys.
 */
package quavarix.android.framework.logger.actions

import quavarix.android.framework.logger.LoggerModuleInfo
import quavarix.android.framework.logger.LoggerSender
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.logger.type.ActionLogParamType

object ProfileLogAction {
    /**
     * Exposed as a JVM field so Java callers reach this singleton as ProfileLogAction.instance.
     */
    @JvmField
    val instance: ProfileLogAction = this

        /**
         * Literal key names used by the click methods that build their maps inline, while
         * enum-keyed entries elsewhere take their names from ActionLogParamType.
         */
        private var userIdKey = "userId"
        private const val groupIdKey = "groupId"
        private var postIdKey = "postId"


    /**
     * Returns a fresh mutable map so callers can add their own entries. A null info gives an empty
     * map; otherwise the map holds exactly three entries: Module, Source and OriginSource.
     */
    private fun buildParamMap(info: LoggerModuleInfo?): MutableMap<String, ActionLog.ParamValue> {
        val params = mutableMapOf<String, ActionLog.ParamValue>()
        info?.let {
            params[ActionLogParamType.Module.value] =
                LoggerSender.instance.moduleParamValue(it.currentModule)

            // A missing source or origin source is logged as ActionLogModule.Unknown rather than
            // left out, so both keys are present whenever info is non-null.
            params[ActionLogParamType.Source.value] =
                LoggerSender.instance.moduleParamValue(it.source ?: ActionLog.ActionLogModule.Unknown)

            params[ActionLogParamType.OriginSource.value] =
                LoggerSender.instance.moduleParamValue(it.originSource ?: ActionLog.ActionLogModule.Unknown)

        }
        return params
    }

    fun logNavMyProfileClick() {
        LoggerSender.instance.send(ActionLog.ActionLogType.NavBtnMyProfileClick)
    }

    /**
     * userId goes through stringParamValue even when null, so the userId key is always in the map.
     */
    fun logMyProfileAlohaClick(userId: String?) {
        LoggerSender.instance.send(
            ActionLog.ActionLogType.PageMyProfileBtnAlohaClick,
            mutableMapOf(
                userIdKey to LoggerSender.instance.stringParamValue(userId)
            )
        )
    }

    fun logMyProfileAlohaGetClick(userId: String?) {
        LoggerSender.instance.send(
            ActionLog.ActionLogType.PageMyProfileBtnAlohaGetClick,
            mutableMapOf(
                userIdKey to LoggerSender.instance.stringParamValue(userId)
            )
        )
    }

    fun logMyProfileModifyClick(userId: String?) {
        LoggerSender.instance.send(
            ActionLog.ActionLogType.PageMyProfileBtnModifyClick,
            mutableMapOf(
                userIdKey to LoggerSender.instance.stringParamValue(userId)
            )
        )
    }

    fun logMyProfileAvatarClick(userId: String?) {
        LoggerSender.instance.send(
            ActionLog.ActionLogType.PageMyProfileAvatarClick,
            mutableMapOf(
                userIdKey to LoggerSender.instance.stringParamValue(userId)
            )
        )
    }

    fun logProfileModifyClick() {
        LoggerSender.instance.send(ActionLog.ActionLogType.PageProfileBtnModifyClick)
    }

    fun logMyProfileSettingClick(userId: String?) {
        LoggerSender.instance.send(
            ActionLog.ActionLogType.PageMyProfileBtnSettingClick,
            mutableMapOf(
                userIdKey to LoggerSender.instance.stringParamValue(userId)
            )
        )
    }

    fun logSettingLogoutClick(userId: String?) {
        LoggerSender.instance.send(
            ActionLog.ActionLogType.PageSettingBtnLogoutClick,
            mutableMapOf(
                userIdKey to LoggerSender.instance.stringParamValue(userId)
            )
        )
    }

    fun logProfileInboxClick(userId: String?) {
        LoggerSender.instance.send(
            ActionLog.ActionLogType.PageProfileBtnInboxClick,
            mutableMapOf(
                userIdKey to LoggerSender.instance.stringParamValue(userId)
            )
        )
    }

    fun logProfilePostClick(userId: String?, postId: String?) {
        LoggerSender.instance.send(
            ActionLog.ActionLogType.PageProfilePostClick,
            mutableMapOf(
                userIdKey to LoggerSender.instance.stringParamValue(userId),
                postIdKey to LoggerSender.instance.stringParamValue(postId)
            )
        )
    }

    /**
     * Unlike the other profile clicks, this one names its keys through ActionLogParamType and also
     * records the module the action came from.
     */
    fun logProfileCancelAlohaClick(source: ActionLog.ActionLogModule, userId: String?) {
        LoggerSender.instance.send(
            ActionLog.ActionLogType.PageProfileCancelAlohaBtnClick,
            mutableMapOf(
                ActionLogParamType.Source.value to LoggerSender.instance.moduleParamValue(source),
                ActionLogParamType.UserId.value to LoggerSender.instance.stringParamValue(userId)
            )
        )
    }

    /**
     * For example, logAloha(null, "u1", postId = "p1") sends only UserId and PostId: a null info
     * adds no module keys, and the null liveShowId, prefer and recommendId are skipped.
     */
    fun logAloha(info: LoggerModuleInfo?, userId: String?, postId: String? = null, liveShowId: String? = null, prefer: String? = null, recommendId: String? = null) {
        val params = buildParamMap(info)
        params[ActionLogParamType.UserId.value] = LoggerSender.instance.stringParamValue(userId)
        postId?.let {
            params[ActionLogParamType.PostId.value] =
                LoggerSender.instance.stringParamValue(postId)
        }
        liveShowId?.let {
            params[ActionLogParamType.LiveShowId.value] = LoggerSender.instance.stringParamValue(liveShowId)
        }
        prefer?.let {
            params[ActionLogParamType.Prefer.value] = LoggerSender.instance.stringParamValue(prefer)
        }
        recommendId?.let {
            params[ActionLogParamType.RecommendId.value] = LoggerSender.instance.stringParamValue(recommendId)
        }
        LoggerSender.instance.send(ActionLog.ActionLogType.Aloha, params)
    }

    /**
     * Starts from the map FeedLogAction.instance.buildParams returns for info, postId and
     * recommendId, which must be mutable because entries are put into it here. UserId is then set,
     * replacing any UserId that map already held.
     */
    fun logJump2Profile(info: LoggerModuleInfo?, unaloha: Boolean?, userId: String?, postId: String?, recommendId: String?) {
        val params = FeedLogAction.instance.buildParams(info, postId, recommendId)
        params[ActionLogParamType.UserId.value] = LoggerSender.instance.stringParamValue(userId)
        // Unaloha is added only when known, so a null leaves the key out instead of logging false.
        unaloha?.let { params[ActionLogParamType.Unaloha.value] = LoggerSender.instance.boolParamValue(it)}

        LoggerSender.instance.send(ActionLog.ActionLogType.Jump2Profile, params)
    }

}

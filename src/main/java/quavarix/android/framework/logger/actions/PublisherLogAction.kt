/*
 * Sends action log events for the publishing flow: page changes, filter and skin choices, the
 * publish itself and quitting. Each method builds a map of ActionLogParamType keys to ParamValue
 * wrappers from LoggerSender.instance and passes it with a fixed ActionLogType to send. Optional
 * arguments add keys only when they are non-null.
 */
package quavarix.android.framework.logger.actions

import quavarix.android.framework.logger.LoggerSender
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.logger.type.ActionLogParamType

object PublisherLogAction {
    @JvmField
    val instance: PublisherLogAction = this

    /**
     * IsVideo, CurrentPage and NextPage are always sent. For example, isVideo = true, inAlbum =
     * null and part = 2 give four entries: Part is carried as an int and there is no InAlbum key.
     */
    fun logPublishNextPage(isVideo: Boolean, inAlbum: Boolean?, currentPage: ActionLog.ActionLogModule, nextPage: ActionLog.ActionLogModule, part: Int? = null) {
        val params = mutableMapOf(
            ActionLogParamType.IsVideo.value to LoggerSender.instance.boolParamValue(isVideo),
            ActionLogParamType.CurrentPage.value to LoggerSender.instance.moduleParamValue(currentPage),
            ActionLogParamType.NextPage.value to LoggerSender.instance.moduleParamValue(nextPage)
        )
        inAlbum?.let {
            params[ActionLogParamType.InAlbum.value] = LoggerSender.instance.boolParamValue(it)
        }
        part?.let {
            params[ActionLogParamType.Part.value] = LoggerSender.instance.intParamValue(it)
        }

        LoggerSender.instance.send(ActionLog.ActionLogType.PageFeedPublishNextPage, params)
    }

    /**
     * Both arguments are non-null, so this event always carries exactly two entries.
     */
    fun logPublishFilterChoose(filterId: String, currentPage: ActionLog.ActionLogModule) {
        LoggerSender.instance.send(
            ActionLog.ActionLogType.PageFeedPublishFilterChoose,
            mutableMapOf(
                ActionLogParamType.FilterId.value to LoggerSender.instance.stringParamValue(filterId),
                ActionLogParamType.CurrentPage.value to LoggerSender.instance.moduleParamValue(currentPage)
            )
        )
    }

    fun logPublishSkinChoose(skinId: String, currentPage: ActionLog.ActionLogModule) {
        LoggerSender.instance.send(
            ActionLog.ActionLogType.PageFeedPublishSkinChoose,
            mutableMapOf(
                ActionLogParamType.SkinId.value to LoggerSender.instance.stringParamValue(skinId),
                ActionLogParamType.CurrentPage.value to LoggerSender.instance.moduleParamValue(currentPage)
            )
        )
    }

    /**
     * desc and publishSource are non-null and always sent. hashTagId and duration are added only
     * when given, with duration going through longParamValue.
     */
    fun logPublish(isVideo: Boolean, hashTagId: String?, desc: String, duration: Long?,  publishSource: String) {
        val params = mutableMapOf(
            ActionLogParamType.IsVideo.value to LoggerSender.instance.boolParamValue(isVideo),
            ActionLogParamType.Desc.value to LoggerSender.instance.stringParamValue(desc),
            ActionLogParamType.PublishSource.value to LoggerSender.instance.stringParamValue(publishSource)
        )
        hashTagId?.let {
            params[ActionLogParamType.HashTagId.value] = LoggerSender.instance.stringParamValue(it)
        }

        duration?.let {
            params[ActionLogParamType.Duration.value] = LoggerSender.instance.longParamValue(it)
        }
        LoggerSender.instance.send(ActionLog.ActionLogType.PageFeedPublish, params)
    }

    fun logPublishQuit() {
        LoggerSender.instance.send(ActionLog.ActionLogType.PageFeedPublishQuit)
    }

}

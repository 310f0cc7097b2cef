/*
 * Sends action log events for the startup splash screen being shown, clicked, skipped and
 * completed. Every event carries the ad type as the string from adType.value and adds StartupId
 * only when a startup id is known. Click and skip also record elapsedMillis as a long.
 */
package quavarix.android.framework.logger.actions

import quavarix.android.framework.logger.LoggerSender
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.logger.type.ActionLogParamType
import quavarix.android.framework.logger.type.StartupAdType

object StartupLogAction {
    @JvmField
    val instance: StartupLogAction = this

    /**
     * The map starts with AdType in it, so adding StartupId below gives at most two entries.
     */
    fun logSplashShow(startupId: String?, adType: StartupAdType) {
        val params = mutableMapOf(
            ActionLogParamType.AdType.value to LoggerSender.instance.stringParamValue(adType.value)
        )
        startupId?.let {
            params[ActionLogParamType.StartupId.value] = LoggerSender.instance.stringParamValue(it)
        }

        LoggerSender.instance.send(ActionLog.ActionLogType.StartupSplashShow, params)
    }

    /**
     * For example, a click with startupId = null and elapsedMillis = 1500 sends just ElapsedMillis
     * and AdType, two entries with no StartupId key.
     */
    fun logSplashClick(startupId: String?, elapsedMillis: Long, adType: StartupAdType) {
        val params = mutableMapOf(
            ActionLogParamType.ElapsedMillis.value to LoggerSender.instance.longParamValue(elapsedMillis),
            ActionLogParamType.AdType.value to LoggerSender.instance.stringParamValue(adType.value)
        )
        startupId?.let {
            params[ActionLogParamType.StartupId.value] = LoggerSender.instance.stringParamValue(it)
        }

        LoggerSender.instance.send(ActionLog.ActionLogType.StartupSplashClick, params)
    }

    fun logSplashSkip(startupId: String?, elapsedMillis: Long, adType: StartupAdType) {
        val params = mutableMapOf(
            ActionLogParamType.ElapsedMillis.value to LoggerSender.instance.longParamValue(elapsedMillis),
            ActionLogParamType.AdType.value to LoggerSender.instance.stringParamValue(adType.value)
        )
        startupId?.let {
            params[ActionLogParamType.StartupId.value] = LoggerSender.instance.stringParamValue(it)
        }

        LoggerSender.instance.send(ActionLog.ActionLogType.StartupSplashSkip, params)
    }

    /**
     * Same shape as logSplashShow, differing only in the ActionLogType sent.
     */
    fun logSplashComplete(startupId: String?, adType: StartupAdType) {
        val params = mutableMapOf(
            ActionLogParamType.AdType.value to LoggerSender.instance.stringParamValue(adType.value)
        )
        startupId?.let {
            params[ActionLogParamType.StartupId.value] = LoggerSender.instance.stringParamValue(it)
        }

        LoggerSender.instance.send(ActionLog.ActionLogType.StartupSplashComplete, params)
    }
}

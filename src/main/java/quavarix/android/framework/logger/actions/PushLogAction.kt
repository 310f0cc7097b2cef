/*
 * Sends action log events for push notifications arriving or being tapped, push being disabled,
 * and the prompt asking the user to turn push on. Each method fills a map of ActionLogParamType
 * keys with values wrapped by LoggerSender.instance and sends it with its ActionLogType. Nothing
 * is stored between calls.
 */
package quavarix.android.framework.logger.actions

import quavarix.android.framework.logger.LoggerSender
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.logger.type.ActionLogParamType

object PushLogAction {
    @JvmField
    val instance: PushLogAction = this

    /**
     * Each of the three ids is added only when non-null, so a call with all nulls still sends
     * PushArrive, just with an empty map.
     */
    fun logPushArrive(tunnel: String?, pushId: String?, pushType: String?) {
        val params = mutableMapOf<String, ActionLog.ParamValue>()
        tunnel?.let {
            params[ActionLogParamType.Tunnel.value] = LoggerSender.instance.stringParamValue(it)
        }
        pushId?.let {
            params[ActionLogParamType.PushId.value] = LoggerSender.instance.stringParamValue(it)
        }
        pushType?.let {
            params[ActionLogParamType.PushType.value] = LoggerSender.instance.stringParamValue(it)
        }

        LoggerSender.instance.send(ActionLog.ActionLogType.PushArrive, params)
    }

    /**
     * Builds its map the same way as logPushArrive. Keep the two in step so arrival and click
     * events carry matching keys.
     */
    fun logPushClick(tunnel: String?, pushId: String?, pushType: String?) {
        val params = mutableMapOf<String, ActionLog.ParamValue>()
        tunnel?.let {
            params[ActionLogParamType.Tunnel.value] = LoggerSender.instance.stringParamValue(it)
        }
        pushId?.let {
            params[ActionLogParamType.PushId.value] = LoggerSender.instance.stringParamValue(it)
        }
        pushType?.let {
            params[ActionLogParamType.PushType.value] = LoggerSender.instance.stringParamValue(it)
        }
        LoggerSender.instance.send(ActionLog.ActionLogType.PushClick, params)
    }

    fun logPushDisabled() {
        LoggerSender.instance.send(ActionLog.ActionLogType.PushDisabled)
    }

    /**
     * Module is always present, and option, when non-null, is sent as an int under the Option key.
     */
    fun logOpenPushAlertShow(module: ActionLog.ActionLogModule, option: Int?) {
        val params = mutableMapOf<String, ActionLog.ParamValue>()
        params[ActionLogParamType.Module.value] = LoggerSender.instance.moduleParamValue(module)
        option?.let {
            params[ActionLogParamType.Option.value] = LoggerSender.instance.intParamValue(it)
        }

        LoggerSender.instance.send(ActionLog.ActionLogType.OpenPushAlertShow, params)
    }

    fun logOpenPushAlertClick(module: ActionLog.ActionLogModule, goSetting: Boolean, option: Int?) {
        val params = mutableMapOf<String, ActionLog.ParamValue>()
        params[ActionLogParamType.Module.value] = LoggerSender.instance.moduleParamValue(module)
        // goSetting is recorded on every click, whatever its value, alongside the always-present
        // Module key.
        params[ActionLogParamType.GoSetting.value] = LoggerSender.instance.boolParamValue(goSetting)
        option?.let {
            params[ActionLogParamType.Option.value] = LoggerSender.instance.intParamValue(it)
        }
        LoggerSender.instance.send(ActionLog.ActionLogType.OpenPushAlertClick, params)
    }

    fun logOpenPushAlertEffective() {
        LoggerSender.instance.send(ActionLog.ActionLogType.OpenPushAlertEffective)
    }


}

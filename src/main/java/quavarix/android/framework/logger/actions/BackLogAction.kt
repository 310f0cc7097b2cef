/*
 * Sends app-level navigation and lifecycle action logs (back press, entering background, returning
 * from it, app open) through LoggerSender, each with no parameters.
 */
package quavarix.android.framework.logger.actions

import quavarix.android.framework.logger.LoggerSender
import quavarix.android.framework.logger.proto.ActionLog.ActionLogType

object BackLogAction {


    fun logBack() {
        LoggerSender.send(ActionLogType.ActionBack)
    }

    fun logEnterBackground() {
        LoggerSender.send(ActionLogType.ActionEnterBackground)
    }

    fun logBackFromBackground() {
        LoggerSender.send(ActionLogType.ActionBackFromBackGround)
    }

    fun logOpenApp() {
        LoggerSender.send(ActionLogType.OpenApp)

    }

}

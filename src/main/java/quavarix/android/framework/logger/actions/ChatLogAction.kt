/*
 * Sends inbox, contact and message action logs through LoggerSender. Simple clicks send the type
 * alone. Message and inbox-item events start from FeedLogAction.buildParams(extra, entranceId,
 * null) and then add the user id and, for sends, an image flag. The same map is then passed to
 * LoggerSender.send.
 */
package quavarix.android.framework.logger.actions

import quavarix.android.framework.logger.LoggerModuleInfo
import quavarix.android.framework.logger.LoggerSender
import quavarix.android.framework.logger.proto.ActionLog.ActionLogType
import quavarix.android.framework.logger.type.ActionLogParamType

object ChatLogAction {
    fun logInboxNavClick(){
        LoggerSender.send(ActionLogType.NavBtnInboxClick)
    }

    fun logInboxContactClick(){
        LoggerSender.send(ActionLogType.PageInboxBtnContactClick)
    }
    /**
     * Keys the user id with the literal "userId" rather than ActionLogParamType.UserId.value,
     * unlike the methods below.
     */
    fun logContactItemClick(userId:String?){
        LoggerSender.send(ActionLogType.PageContactItemClick, mutableMapOf(
                "userId" to LoggerSender.stringParamValue(userId)
        ))
    }
    fun logContactInboxClick(){
        LoggerSender.send(ActionLogType.PageContactBtnInboxClick)
    }
    fun logInboxGreetingClick(){
        LoggerSender.send(ActionLogType.PageInboxBtnGreetingClick)
    }
    /**
     * A null userId leaves the key out of the map instead of sending a null value; extra and
     * entranceId go to buildParams unchanged.
     */
    fun logInboxItemClick(userId:String?,entranceId:String?, extra:LoggerModuleInfo?){
        var  dataMap = FeedLogAction.buildParams(extra,entranceId,null)
        if (userId!=null){
            dataMap[ActionLogParamType.UserId.value] = LoggerSender.stringParamValue(userId)
        }
        LoggerSender.send(ActionLogType.PageInboxItemClick, dataMap)
    }
    /**
     * Same parameter building as logInboxItemClick, under the message-input event type.
     */
    fun logMessageInputClick(userId:String?,entranceId:String?, extra:LoggerModuleInfo?){
        var  dataMap = FeedLogAction.buildParams(extra,entranceId,null)
        if (userId!=null){
            dataMap[ActionLogParamType.UserId.value] = LoggerSender.stringParamValue(userId)
        }
        LoggerSender.send(ActionLogType.PageMessageInputMessageClick, dataMap)
    }
    fun  logMessageImageClick(userId:String?, entranceId: String?, extra: LoggerModuleInfo?){
        var  dataMap = FeedLogAction.buildParams(extra,entranceId,null)
        if (userId!=null){
            dataMap[ActionLogParamType.UserId.value] = LoggerSender.stringParamValue(userId)
        }
        LoggerSender.send(ActionLogType.PageMessageBtnImageClick, dataMap)
    }
    fun  logUnMatchItemClick(){
        LoggerSender.send(ActionLogType.PageUnMatchItemClick)
    }

    /**
     * isImage is always written, before userId, while userId is added only when non-null; for
     * example, a null userId with isImage true sends the buildParams entries plus only the image
     * flag.
     */
    fun logMessageSendSuccess(userId:String?,entranceId:String?, extra:LoggerModuleInfo?,isImage:Boolean){
        var  dataMap = FeedLogAction.buildParams(extra,entranceId,null)
        dataMap[ActionLogParamType.IsImage.value] = LoggerSender.boolParamValue(isImage)
        if (userId!=null){
            dataMap[ActionLogParamType.UserId.value] = LoggerSender.stringParamValue(userId)
        }
        LoggerSender.send(ActionLogType.PageMessageSendSuccess, dataMap)
    }
}

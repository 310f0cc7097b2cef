/*
 * Sends analytics events for the match and nearby screens through LoggerSender.instance, with one
 * fixed ActionLog.ActionLogType per method. Each method either sends the type alone or builds a
 * one-to-three-entry map from ActionLogParamType keys, wrapping the arguments with
 * stringParamValue or moduleParamValue. No argument is checked or dropped, so a null userId is
 * still placed under its key. The object keeps no state, so calls may come in any order.
 */
package quavarix.android.framework.logger.actions

import quavarix.android.framework.logger.LoggerSender
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.logger.type.ActionLogParamType

object MatchLogAction {
    /**
     * Static field for Java callers, set to the object itself. Unlike LiveLogAction, this object
     * has no getInstance() method.
     */
    @JvmField
    val instance: MatchLogAction = this
    /**
     * Type-only event with no parameters.
     */
    fun logNavMatchClick(){
        LoggerSender.instance.send(ActionLog.ActionLogType.NavBtnMatchClick)
    }

    fun logMatchFail(){
        LoggerSender.instance.send(ActionLog.ActionLogType.PageMatchFail)
    }

    /**
     * The like button and the swipe-like below send separate event types with the same single
     * UserId entry, so the two input paths stay distinguishable.
     */
    fun logLikeClick(userId: String?){
        LoggerSender.instance.send(ActionLog.ActionLogType.PageMatchBtnLikeClick,
                mutableMapOf(
                        ActionLogParamType.UserId.value to LoggerSender.instance.stringParamValue(userId)
                ))
    }

    fun logNopeClick(userId: String?){
        LoggerSender.instance.send(ActionLog.ActionLogType.PageMatchBtnNopeClick,
                mutableMapOf(
                        ActionLogParamType.UserId.value to LoggerSender.instance.stringParamValue(userId)
                ))
    }

    fun logSwipeLike(userId: String?){
        LoggerSender.instance.send(ActionLog.ActionLogType.PageMatchSwipeLike,
                mutableMapOf(
                        ActionLogParamType.UserId.value to LoggerSender.instance.stringParamValue(userId)
                ))
    }

    /**
     * Swipe counterpart of logNopeClick, carrying the same single entry.
     */
    fun logSwipeNope(userId: String?){
        LoggerSender.instance.send(ActionLog.ActionLogType.PageMatchSwipeNope,
                mutableMapOf(
                        ActionLogParamType.UserId.value to LoggerSender.instance.stringParamValue(userId)
                ))
    }

    fun logCancelClick(userId: String?){
        LoggerSender.instance.send(ActionLog.ActionLogType.PageMatchCancelClick,
                mutableMapOf(
                        ActionLogParamType.UserId.value to LoggerSender.instance.stringParamValue(userId)
                ))
    }

    fun logFilterClick() {
        LoggerSender.instance.send(ActionLog.ActionLogType.PageMatchBtnFilterClick)
    }

    fun logNearClick(){
        LoggerSender.instance.send(ActionLog.ActionLogType.PageMatchBtnNearClick)
    }

    /**
     * These methods send PageNear event types, each with only the user id.
     */
    fun logNearImageClick(userId: String?){
        LoggerSender.instance.send(ActionLog.ActionLogType.PageNearBtnImageClick,
                mutableMapOf(
                        ActionLogParamType.UserId.value to LoggerSender.instance.stringParamValue(userId)
                ))
    }

    fun logNearGreetingClick(userId: String?){
        LoggerSender.instance.send(ActionLog.ActionLogType.PageNearBtnGreetingClick,
                mutableMapOf(
                        ActionLogParamType.UserId.value to LoggerSender.instance.stringParamValue(userId)
                ))
    }

    /**
     * Differs from logNearGreetingClick only in event type; the payload is the same.
     */
    fun logNearGreetingBtnClick(userId: String?) {
        LoggerSender.instance.send(ActionLog.ActionLogType.PageNearGreetingBtnGreetingClick,
                mutableMapOf(
                        ActionLogParamType.UserId.value to LoggerSender.instance.stringParamValue(userId)
                ))
    }

    /**
     * Failure counterpart of logNearGreetingBtnClick, with the same single entry.
     */
    fun logNearGreetingClickFail(userId: String?){
        LoggerSender.instance.send(ActionLog.ActionLogType.PageNearGreetingBtnGreetingClickFail,
                mutableMapOf(
                        ActionLogParamType.UserId.value to LoggerSender.instance.stringParamValue(userId)
                ))
    }

    /**
     * The only method here whose parameters are all non-null. module is wrapped by
     * moduleParamValue under the Module key, not Source as LiveLogAction uses.
     */
    fun logGreetingClickSuccess(comment: String, imageId: String, module: ActionLog.ActionLogModule){
        LoggerSender.instance.send(ActionLog.ActionLogType.PageGreetingBtnGreetingClickSuccess,
                mutableMapOf(
                        ActionLogParamType.Comment.value to LoggerSender.instance.stringParamValue(comment),
                        ActionLogParamType.ImageId.value to LoggerSender.instance.stringParamValue(imageId),
                        ActionLogParamType.Module.value to LoggerSender.instance.moduleParamValue(module)
                ))
    }

    /**
     * Type-only event with no parameters.
     */
    fun logGreetingImageChoose() {
        LoggerSender.instance.send(ActionLog.ActionLogType.PageNearGreetingImageChoose)
    }

}

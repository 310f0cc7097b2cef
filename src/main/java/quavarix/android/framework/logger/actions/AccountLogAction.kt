/*
 * Sends account-flow action logs for the landing, register, password-login and SMS-login screens
 * through LoggerSender.send, one ActionLogType per method. Click methods send the type alone.
 * Success and failure methods also attach the phone number, and in one case an error code, wrapped
 * with LoggerSender.stringParamValue. The number is keyed two ways: numberKey for register and
 * password-login events, ActionLogParamType.Number.value for SMS events.
 */
package quavarix.android.framework.logger.actions

import quavarix.android.framework.logger.LoggerSender
import quavarix.android.framework.logger.proto.ActionLog.ActionLogType
import quavarix.android.framework.logger.type.ActionLogParamType

object AccountLogAction {
    /**
     * Key used only by the register and password-login failure and code methods; the SMS methods
     * use ActionLogParamType.Number.value, so changing this string leaves those untouched.
     */
    private val numberKey = "number"
    fun logLandingRegisterClick() {
        LoggerSender.send(ActionLogType.PageLandingBtnRegisterClick)
    }

    /**
     * The nullable number is passed as is to stringParamValue; this method does no null check of
     * its own.
     */
    fun logRegisterFail(number: String?) {
        LoggerSender.send(ActionLogType.PageRegisterBtnRegisterClickFail, mutableMapOf(
                numberKey to LoggerSender.stringParamValue(number)
        ))
    }

    fun logRegisterCodeSuccess(number: String?) {
        LoggerSender.send(ActionLogType.PageRegisterBtnCodeClickSuccess, mutableMapOf(
                numberKey to LoggerSender.stringParamValue(number)
        ))
    }

    fun logRegisterCodeFail(number: String?) {
        LoggerSender.send(ActionLogType.PageRegisterBtnCodeClickFail, mutableMapOf(
                numberKey to LoggerSender.stringParamValue(number)
        ))
    }

    fun logLandingLoginClick() {
        LoggerSender.send(ActionLogType.PageLandingBtnLoginClick)
    }

    fun logLoginInputAccountClick() {
        LoggerSender.send(ActionLogType.PageLoginInputAccountClick)
    }

    fun logLoginInputPasswordClick() {
        LoggerSender.send(ActionLogType.PageLoginInputPasswordClick)
    }

    fun logLoginFail(number: String?) {
        LoggerSender.send(ActionLogType.PageLoginBtnLoginClickFail, mutableMapOf(
                numberKey to LoggerSender.stringParamValue(number)
        ))
    }


    fun logPasswordLoginUseSmsClick() {
        LoggerSender.send(ActionLogType.PageLoginPasswordLoginUseSmsBtnClick)
    }

    /**
     * Unlike the register methods, the SMS methods take the key from
     * ActionLogParamType.Number.value.
     */
    fun logSmsGetCodeSuccess(number: String?) {
        LoggerSender.send(ActionLogType.PageLoginSmsLoginGetCodeSuccess, mutableMapOf(
                ActionLogParamType.Number.value to LoggerSender.stringParamValue(number)
        ))
    }

    fun logSmsGetCodeFail(number: String?) {
        LoggerSender.send(ActionLogType.PageLoginSmsLoginGetCodeFail, mutableMapOf(
                ActionLogParamType.Number.value to LoggerSender.stringParamValue(number)
        ))
    }

    fun logSmsLoginInputAccountClick() {
        LoggerSender.send(ActionLogType.PageLoginSmsLoginInputAccountClick)
    }


    fun logSmsLoginInputCodeClick() {
        LoggerSender.send(ActionLogType.PageLoginSmsLoginInputCodeClick)
    }

    fun logSmsLoginUsePasswordClick() {
        LoggerSender.send(ActionLogType.PageLoginSmsLoginUsePasswordBtnClick)
    }

    fun logPasswordLoginNavUseSmsClick() {
        LoggerSender.send(ActionLogType.PageLoginPasswordLoginNavUseSmsBtnClick)
    }


    fun logPasswordLoginNavGetPasswordBackClick() {
        LoggerSender.send(ActionLogType.PageLoginPasswordLoginNavGetPasswordBackBtnClick)
    }

    fun logPasswordLoginNavNoThanksClick() {
        LoggerSender.send(ActionLogType.PageLoginPasswordLoginNavNoThanksBtnClick)
    }

    fun logSmsLoginNavNamePasswordLoginClick() {
        LoggerSender.send(ActionLogType.PageLoginSmsLoginNavNamePasswordLoginBtnClick)
    }

    fun logSmsLoginNavGetPasswordByNameClick() {
        LoggerSender.send(ActionLogType.PageLoginSmsLoginNavGetPasswordByNameBtnClick)
    }

    fun logSmsLoginNavTryOtherMobileClick() {
        LoggerSender.send(ActionLogType.PageLoginSmsLoginNavTryOtherMobileBtnClick)
    }

    /**
     * Both values go through stringParamValue even when null, so both keys are present in the map.
     */
    fun logSmsLoginFail(errorCode: String?, number: String?) {
        LoggerSender.send(ActionLogType.PageLoginSmsLoginLoginFail, mutableMapOf(
                ActionLogParamType.ErrorCode.value to LoggerSender.stringParamValue(errorCode),
                ActionLogParamType.Number.value to LoggerSender.stringParamValue(number)
        ))
    }

    fun logSmsLoginSuccess(number: String?) {
        LoggerSender.send(ActionLogType.PageLoginSmsLoginLoginSuccess, mutableMapOf(
                ActionLogParamType.Number.value to LoggerSender.stringParamValue(number)
        ))
    }

    fun logGetPasswordBackClick() {
        LoggerSender.send(ActionLogType.PageLoginGetPasswordBackBtnClick)
    }
}

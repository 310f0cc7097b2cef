/*
 * Finishes a login or registration request: it subscribes to the auth response, stores the
 * returned user, ticket and balance, fires analytics, and routes either to profile completion or
 * to the main screen. Failures are logged per screen type, counted for password logins, and passed
 * to ResultErrorHandler unless a callback takes over. Subscriptions are registered with the
 * activity through addDisposable. The owner sets the callback properties before calling
 * handleAuthResult.
 */
package com.brimetia.live.liveshow.ui.login

import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.abtesthelper.CompleteInformationAbTestHelper
import com.brimetia.live.liveshow.data.login.result.AuthResult
import com.brimetia.live.liveshow.sensorslog.AppSensorsLog
import com.brimetia.live.liveshow.sensorslog.SensorsAccountLog
import com.brimetia.live.liveshow.sensorslog.SensorsAnalytics
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.login.activity.CreateAccountActivity
import com.brimetia.live.liveshow.ui.login.activity.LoginActivity
import com.brimetia.live.liveshow.ui.main.activity.MainActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import quavarix.android.framework.constants.AlohaApiErrorCode
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.data.user.result.UserRankResult
import quavarix.android.framework.logger.LoggerSender
import quavarix.android.framework.logger.actions.AccountLogAction
import quavarix.android.framework.network.result.Result
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.network.result.ResultException
import quavarix.android.framework.storage.LocalStoreSettings

class LoginResultHandle(val activity: BaseActivity) {
    /**
     * Incremented only for password-style failures and not reset inside this class.
     */
    var errorCount = 0
    /**
     * Optional hooks the owner assigns; the first two run through the error-code interceptor, the
     * third on the second password failure.
     */
    var userNotFoundCallback: (() -> Unit)? = null
    var verifyCodeErrorCallBack: (() -> Unit)? = null
    var loginErrorCountTwoCallBack: (() -> Unit)? = null

    /**
     * Persists the session: the user model, the ticket from result.t, and the cached balance.
     */
    private fun saveUserLoginInfo(result: AuthResult) {
        LocalStoreSettings.localUser.set(result.user)
        LocalStoreSettings.userTicket.set(result.t)
        LocalStore.setBalanceCache(result.user.balance)
    }

    /**
     * An incomplete profile goes only to the completion flow, skipping the auth check, active
     * report, main screen and gRPC setup.
     */
    private fun jumpToMainView(isProfileIncomplete: Boolean) {
        if (isProfileIncomplete) {
            CompleteInformationAbTestHelper.starter(activity)
        } else {
            checkAuth()
            reportActive()
            MainActivity.starter(activity)
            AlohaLiveShow.applicationHelper.initGrpc()
        }
    }

    /**
     * accountNumber feeds only logging; isPasswordStyle enables failure counting and, with
     * isWeiboLogin, picks the login label.
     */
    fun handleAuthResult(
        resultObservable: Observable<Result<AuthResult>>,
        accountNumber: String,
        isPasswordStyle: Boolean = false,
        isWeiboLogin: Boolean = false
    ) {
        // Maps API error codes to handlers given to ResultErrorHandler, so an invalid mobile
        // verification code or unknown user reaches the owner's callbacks; the String? argument is
        // ignored.
        val errorCodeInterceptor = mutableMapOf<Int, ((String?) -> Unit)?>(
            AlohaApiErrorCode.InvalidMobileVerifyCode.value to {
                verifyCodeErrorCallBack?.invoke()
            },
            AlohaApiErrorCode.UserNotFound.value to {
                userNotFoundCallback?.invoke()
            }
        )
        activity.showLoading()
        // ResultDataHandler turns the Result into its AuthResult payload, and observeOn moves both
        // consumers to the main thread, where the UI work happens.
        resultObservable.map(ResultDataHandler()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<AuthResult> {
            saveUserLoginInfo(it)
            AppSensorsLog.profileSetNickName(it.user.name)
            SensorsAnalytics.sensorsLogin()
            getUserRank()
            jumpToMainView(it.user.profileIncomplete)
            // Set to true on every success, login included; the match-guide flag copies
            // profileIncomplete.
            LocalStoreSettings.isNewRegisterUser.set(true)
            LocalStoreSettings.isNewRegisterUserForMatchGuide.set(it.user.profileIncomplete)
            actionLogAfterUserInfoSave(it.user, accountNumber, isPasswordStyle, isWeiboLogin)
            activity.hideLoading()
        }, Consumer<Throwable> {
            // Example: the first password failure makes errorCount 1 and goes to the default
            // handler, the second fires loginErrorCountTwoCallBack, and a third (3) falls back to
            // the default handler again.
            if (isPasswordStyle) {
                errorCount++
            }
            activity.hideLoading()
            // Only a ResultException carries an errorCode, so other throwables skip failure
            // logging but still reach the handling below.
            if (it is ResultException) {
                actionLogRegisterAndLoginFail(accountNumber, isPasswordStyle, it.errorCode, isWeiboLogin)
            }
            // On the second failed password attempt the caller handles it instead of the default error display
            if (errorCount == 2 && isPasswordStyle) {
                loginErrorCountTwoCallBack?.invoke()
            } else {
                ResultErrorHandler.handle(it, activity, errorCodeInterceptor)
            }
        }).apply { activity.addDisposable(this) }
    }

    /**
     * Chooses log calls by the activity's concrete type; any other activity logs nothing.
     */
    private fun actionLogAfterUserInfoSave(
        user: UserModel?, accountNumber: String, isPasswordStyle: Boolean, isWeiboLogin: Boolean
    ) {
        if (activity is CreateAccountActivity) {
            LoggerSender.logRegistration(user?.userId())
            SensorsAccountLog.registerSuccess(accountNumber, true, null)
        } else if (activity is LoginActivity) {
            val loginMethod = getLoginMethod(isWeiboLogin, isPasswordStyle)
            SensorsAccountLog.loginSuccess(accountNumber, loginMethod, isWeiboLogin, true, null)
            if (isPasswordStyle) {
                LoggerSender.logLogin(user?.userId(), accountNumber)
            } else {
                AccountLogAction.logSmsLoginSuccess(accountNumber)
            }
        }
    }

    private fun actionLogRegisterAndLoginFail(
        accountNumber: String,
        isPasswordStyle: Boolean,
        errorCode: Int?,
        isWeiboLogin: Boolean
    ) {
        if (activity is CreateAccountActivity) {
            AccountLogAction.logRegisterFail(accountNumber)
            // Failure is recorded through registerSuccess with false and the code as text; a null
            // errorCode becomes the string "null".
            SensorsAccountLog.registerSuccess(accountNumber, false, errorCode.toString())
        } else if (activity is LoginActivity) {
            val loginMethod = getLoginMethod(isWeiboLogin, isPasswordStyle)
            SensorsAccountLog.loginSuccess(accountNumber, loginMethod, isWeiboLogin, false, errorCode.toString())
            if (isPasswordStyle) {
                AccountLogAction.logLoginFail(accountNumber)
            } else {
                AccountLogAction.logSmsLoginFail(errorCode.toString(), accountNumber)
            }
        }
    }

    /**
     * Connection check whose success is ignored; only errors go to ResultErrorHandler.
     */
    private fun checkAuth() {
        activity.networkStore.connectService.connectCheck()
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResultDataHandler())
                .subscribe(Consumer {
                    return@Consumer
                }, Consumer {
                    ResultErrorHandler.handle(it, activity, null, null)
                }).apply { activity.addDisposable(this) }
    }

    private fun reportActive() {
        // A missing register time counts as 0, which always passes. Integer division truncates:
        // 10,799,999 ms gives 2 and skips, 10,800,000 ms gives 3 and reports, so three full hours
        // are needed.
        val registerTime = LocalStoreSettings.userRegisterTime.get() ?: 0L
        // Only report when more than two hours have passed
        if ((System.currentTimeMillis() - registerTime) / 3600000 > 2) {
            // Both outcomes are ignored; the request is sent only for its side effect.
            activity.networkStore.commonService.activeReport().map(ResultDataHandler()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
                return@Consumer
            }, Consumer {
                return@Consumer
            }).apply { activity.addDisposable(this) }
        }
    }

    /**
     * Registers the fetched rank as analytics super properties; errors go to the default handler.
     */
    private fun getUserRank() {
        activity.networkStore.userService.userRank
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<UserRankResult> {
                    AppSensorsLog.registerUserRankSuperProperties(it)
                }, Consumer {
                    ResultErrorHandler.handle(it, activity)
                }).apply { activity.addDisposable(this) }
    }

    /**
     * Weibo wins over password style; the labels mean Weibo login, password login and
     * verification-code login.
     */
    private fun getLoginMethod(isWeiboLogin: Boolean, isPasswordStyle: Boolean): String {
        return if (isWeiboLogin) {
            "微博登录"
        } else if (isPasswordStyle) {
            "密码登录"
        } else {
            "验证码登录"
        }
    }
}

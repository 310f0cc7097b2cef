/*
 * Runs the login screen, where an account can sign in with a password, with an SMS code, or
 * through SinaLoginHelper. The isPasswordStyle flag selects the mode. It changes the input fields,
 * the analytics events that are logged and how the account string is formatted before a request.
 * The login button sends its input through LoginInfoVerifier, then login, and the request goes to
 * LoginResultHandle.handleAuthResult. That handler calls back into the dialog lambdas bound in
 * onCreate. The SMS code is requested separately from getCodeTextView, and a countdown is started
 * through codeWrapper.
 */
package com.brimetia.live.liveshow.ui.login.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.EditText
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.SensorsAccountLog
import com.brimetia.live.liveshow.sensorslog.SensorsAppViewScreenLog
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.login.InfoVerifierErrorCallback
import com.brimetia.live.liveshow.ui.login.LoginInfoVerifier
import com.brimetia.live.liveshow.ui.login.LoginResultHandle
import com.brimetia.live.liveshow.ui.login.SinaLoginHelper
import com.brimetia.live.liveshow.util.StringUtil
import com.brimetia.live.liveshow.view.wrapper.OptionsPickerWrapper
import com.brimetia.live.liveshow.view.wrapper.VerificationCodeViewWrapper
import com.ishumei.smantifraud.SmAntiFraud
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.activity_login.*
import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.createAndShow
import quavarix.android.framework.extension.getScreenWidth
import quavarix.android.framework.extension.hideKeyboard
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.extension.showKeyboard
import quavarix.android.framework.logger.actions.AccountLogAction
import quavarix.android.framework.logger.actions.BackLogAction
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.view.watcher.BaseEditViewMarkFunctionWatcher

/**
 * Implements InfoVerifierErrorCallback and passes itself to LoginInfoVerifier as that argument, so
 * the invalid-input overrides near the end only log analytics events for the current mode.
 */
class LoginActivity : BaseActivity(), InfoVerifierErrorCallback {

    companion object {
        /**
         * A null context still builds the Intent, but the safe call skips startActivity; the
         * transition helper is then called with the same possibly-null context.
         */
        fun start(context: Context?) {
            val intent = Intent(context, LoginActivity::class.java)
            context?.startActivity(intent)
            BaseActivity.overridePendingTransition(context)
        }
    }

    /**
     * True means password mode and false means SMS-code mode. Only switchLoginStyle flips it, and
     * the click handler, login and the verifier callbacks all branch on it.
     */
    private var isPasswordStyle = true

    /**
     * Created lazily, on the first sinaLoginButton click or onActivityResult. Its callback passes
     * the returned uid and token straight to loginBySina.
     */
    private val sinaLoginHelper: SinaLoginHelper by lazy {
        SinaLoginHelper(this){ loginBySina(it.uid, it.token) }
    }
    internal val loginInfoVerifier = LoginInfoVerifier(this, this)
    private val loginResultHandle = LoginResultHandle(this)
    /**
     * Lazy because getCodeTextView comes from the layout, which exists only after setContentView
     * in onCreate.
     */
    internal val codeWrapper: VerificationCodeViewWrapper by lazy { VerificationCodeViewWrapper(getCodeTextView) }
    /**
     * Parallel to phoneAreaCodeValue: the picker index selects the display name here and the value
     * at the same index there, so both arrays must have matching length and order.
     */
    private val phoneAreaCode: MutableList<String> by lazy { resources.getStringArray(R.array.phone_area_code_name).toMutableList() }
    private val phoneAreaCodeValue: MutableList<String> by lazy { resources.getStringArray(R.array.phone_area_code).toMutableList() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // All of these steps read views from activity_login, so they must run after
        // setContentView.
        initEditInputType()
        configEditDeleteStyle()
        bindClickEvent()
        bindLoginErrorCallBack()
        actionLogInputClick()
    }

    override fun onResume() {
        super.onResume()
        SensorsAppViewScreenLog.appViewScreen(SensorPosition.Login)
    }

    private fun actionLogInputClick() {
            //用户点击输入账号框时
        accountEditText.setEditTextClickListener{
            // The same account field logs a different click event in each mode, read at click time
            // rather than at binding time.
            if (isPasswordStyle) {
                AccountLogAction.logLoginInputAccountClick()
            } else {
                AccountLogAction.logSmsLoginInputAccountClick()
            }
        }
        //用户点击输入密码框
        passwordEditText.setEditTextClickListener {
            AccountLogAction.logLoginInputPasswordClick()
        }
        //用户点击输入验证码
        codeEditText.setEditTextClickListener {
            AccountLogAction.logSmsLoginInputCodeClick()
        }
    }

    private fun initEditInputType() {
        accountEditText.setInputType(InputType.TYPE_CLASS_TEXT)
        // The password field masks its input from the start; only the account field's input type
        // changes later, in switchLoginStyle.
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        codeEditText.setInputType(InputType.TYPE_CLASS_NUMBER)
    }

    private fun showCodePicker() {
        // Shows the area-code names with the first one selected. On a pick, the matching value
        // plus a trailing space goes into the account field, with the cursor after it. For
        // example, a value "+86" gives "+86 " and cursor position 4. The space matters because
        // checkAreaCodeOfAccount splits on it.
        OptionsPickerWrapper(this, phoneAreaCode, phoneAreaCode.first()) { i ->
            val areaCode = "${phoneAreaCodeValue[i]} "
            accountEditText.setSetText(areaCode)
            accountEditText.setSelection(areaCode.length)
            showKeyboard(this, accountEditText.findViewById(R.id.bottomLineEditText))
        }.setContent(size = 12, lineSpacing = 3f)
                .setSubmitCancel(0xffFF2626.toInt())
                .showOptionsPicker()
    }

    /**
     * 初始化删除按钮样式
     */
    private fun configEditDeleteStyle() {
        // Attached to the inner EditText, not the wrapper view. It is given the "+" and " "
        // characters that make up the "+code " prefix the picker writes.
        BaseEditViewMarkFunctionWatcher(
                accountEditText.findViewById<EditText>(R.id.bottomLineEditText),
                "+",
                " "
        )
    }

    private fun bindLoginErrorCallBack() {
        //绑定登陆失败callBack
        loginResultHandle.loginErrorCountTwoCallBack = {
            showLoginDialog(
                    R.string.input_error_try_other,
                    arrayOf(
                            getString(R.string.message_code_login),
                            getString(R.string.recover_password),
                            getString(R.string.noThanks)
                    )
            )
        }

        //绑定验证码错误callback
        loginResultHandle.verifyCodeErrorCallBack = {
            val builder = AlertDialogExtension.createBuilder(this)
                    .setMessage(R.string.code_error_re_input)
                    .setPositiveButton(R.string.confirm) { _, _ -> codeEditText.setSetText("") }
                    .setNegativeButton(R.string.cancel, null)
            createAndShow(builder)
        }

        //绑定用户未注册callBack
        loginResultHandle.userNotFoundCallback = {
            showLoginDialog(
                    R.string.number_not_register,
                    arrayOf(
                            getString(R.string.user_nickname_and_pwd_login),
                            getString(R.string.recover_password_by_nickname),
                            getString(R.string.try_other_phone_number)
                    )
            )
        }
    }

    //绑定点击事件
    private fun bindClickEvent() {
        loginTitleBarLayout.setLeftOptionEvent {
            // Logs the back action before finish so the event is recorded while the activity is
            // still alive.
            BackLogAction.logBack()
            finish()
        }
        loginButton.onSingleClick {
            // checkAccount returns null for an invalid account, which skips the whole block. The
            // return@let jumps make sure login is called only when the field for the current mode
            // is valid. Password mode sends a null code, and SMS mode sends a null password.
            loginInfoVerifier.checkAccount(accountEditText.getGetText())?.let { accountValue ->
                var passwordValue: String? = null
                val verifierCode: String?
                if (isPasswordStyle) {
                    verifierCode = null
                    passwordValue = loginInfoVerifier.checkPassword(passwordEditText.getGetText())
                            ?: return@let
                } else {
                    verifierCode = loginInfoVerifier.checkVerifierCode(codeEditText.getGetText()) ?: return@let
                }
                login(accountValue, passwordValue, verifierCode)
                // The keyboard is hidden only after a login request is made, so on validation
                // failure it stays open.
                hideKeyboard(this,accountEditText.findViewById(R.id.bottomLineEditText))
            }
        }
        areaCodeTextView.onSingleClick {
            showCodePicker()
            // Hides the keyboard because the picker appears over the form.
            hideKeyboard(this,accountEditText.findViewById(R.id.bottomLineEditText))
        }
        sinaLoginButton.onSingleClick {
            sinaLoginHelper.login()
        }
        QATextView.onSingleClick {
            AccountLogAction.logGetPasswordBackClick()
            jumpWebForRecoverPassword()
        }
        switchLoginStyleTextView.onSingleClick {
            if (isPasswordStyle) {
                //密码登陆，获取验证码登陆埋点
                AccountLogAction.logPasswordLoginUseSmsClick()
            } else {
                //验证码登陆，获取密码登陆埋点
                AccountLogAction.logSmsLoginUsePasswordClick()
            }
            switchLoginStyle()
        }
        getCodeTextView.onSingleClick {
            // An invalid account skips the request, so no loading state is shown. The account is
            // normalized with the area code before it is sent with the SmAntiFraud device id.
            loginInfoVerifier.checkAccount(accountEditText.getGetText())?.let { accountValue ->
                showLoading()
                networkStore.connectService
                        .userAuthCode(
                                checkAreaCodeOfAccount(accountValue),
                                SmAntiFraud.getDeviceId()
                        )
                        .observeOn(
                                AndroidSchedulers.mainThread()
                        )
                        .map(
                                ResultDataHandler()
                        )
                        .subscribe({
                            //请求验证码成功
                            //短信登录获取验证码成功
                            AccountLogAction.logSmsGetCodeSuccess(checkAreaCodeOfAccount(accountValue))
                            // Logs with a fixed label, a success flag, no error code and the
                            // account as validated.
                            SensorsAccountLog.getCodeResult("登录",true,null,accountValue)
                            hideLoading()
                            // The countdown starts only on success. Both branches call hideLoading
                            // so the loading state never stays on.
                            codeWrapper.start()
                            codeEditText.requestFocus()
                        }, { throwable ->
                            //请求验证码失败
                            //短信登录获取验证码失败
                            AccountLogAction.logSmsGetCodeFail(accountEditText.getGetText())
                            SensorsAccountLog.getCodeResult("登录",false,ResultErrorHandler.getErrorCode(throwable),accountValue)
                            hideLoading()
                            ResultErrorHandler.handle(throwable)
                        })?.let {
                            // Registering the subscription with the base activity lets it be
                            // disposed with the activity.
                            addDisposable(it)
                        }
            }

        }
    }

    /**
     * Leaves the account unchanged when the text before its first space is a known area-code
     * value, and otherwise prefixes "+86 ". For example, "12345" has the head "12345", so unless
     * that is an entry it becomes "+86 12345". A text with no space is its own head. Resources are
     * read on each call rather than through phoneAreaCodeValue.
     */
    internal fun checkAreaCodeOfAccount(account: String): String {
        val areaCodeArray = resources.getStringArray(R.array.phone_area_code).toMutableList()
        val areaHead = account.split(" ").firstOrNull()
        return if (areaCodeArray.contains(areaHead)) {
            account
        } else {
            "+86 $account"
        }
    }

    //切换账号登陆
    private fun switchLoginStyle() {
        // The branch reads the old mode; the flag is flipped only at the end, so every step here
        // acts on the mode being left.
        if (isPasswordStyle) {
            //切换到验证码登陆
            passwordEditText.setSetText("")
            switchLoginStyleTextView.text = getString(R.string.use_password_login)
            hideKeyboard(this,accountEditText.findViewById(R.id.bottomLineEditText))
            accountEditText.setInputType(InputType.TYPE_CLASS_NUMBER)
            accountEditText.setHint(getString(R.string.enter_phone_number))
            horizontalSlideAnimation(codeLayout, passwordEditText)
            // In SMS mode, account text that isPhoneNumber rejects, such as a nickname, is cleared
            // instead of being sent as a phone number.
            if (!isPhoneNumber(accountEditText.getGetText()))
                accountEditText.setSetText("")
        } else {
            //切换到密码登陆
            codeEditText.setSetText("")
            switchLoginStyleTextView.text = getString(R.string.use_message_code_login)
            hideKeyboard(this,accountEditText.findViewById(R.id.bottomLineEditText))
            accountEditText.setInputType(InputType.TYPE_CLASS_TEXT)
            accountEditText.setHint(getString(R.string.enter_account))
            horizontalSlideAnimation(passwordEditText, codeLayout)
        }
        // Resets the failure counter so errors in one mode do not count toward the error dialog in
        // the other.
        loginResultHandle.errorCount = 0
        isPasswordStyle = !isPasswordStyle
    }

    private fun horizontalSlideAnimation(enterView: View, exitView: View) {
        enterView.visibility = View.VISIBLE
        // The entering view slides in from one screen width to the right over 300 ms while the
        // leaving view slides one width to the left. It is made visible first so the animation can
        // be seen.
        val enterTranslation = TranslateAnimation(getScreenWidth(this).toFloat(), 0.0f, 0.0f, 0.0f)
        enterTranslation.duration = 300
        enterView.startAnimation(enterTranslation)

        val exitTranslation = TranslateAnimation(0.0f, -getScreenWidth(this).toFloat(), 0.0f, 0.0f)
        exitTranslation.duration = 300
        exitView.startAnimation(exitTranslation)
        exitTranslation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // The leaving view is hidden only once its slide ends; hiding it earlier would cut
                // the exit animation short.
                exitView.visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
    }


    /**
     * Items are matched by their displayed text in two passes. The first pass logs the event and
     * returns true for known items. Any other text returns early. The second pass runs the
     * navigation. "noThanks" dismisses the dialog and "try_other_phone_number" clears fields in
     * the first pass only, since the second pass has no branch for either.
     */
    private fun showLoginDialog(title: Int, itemList: Array<String>) {
        val builder = AlertDialogExtension.createBuilder(this)
        builder.setTitle(getString(title))
        builder.setItems(itemList) { di, i ->
            val itemTitle = itemList.getOrNull(i)
            val setOfActionLog = when (itemTitle) {
                getString(R.string.message_code_login) -> {
                    //登录失败后用PLANB式获取验证码
                    AccountLogAction.logPasswordLoginNavUseSmsClick()
                    true
                }
                getString(R.string.recover_password) -> {
                    AccountLogAction.logPasswordLoginNavGetPasswordBackClick()
                    true
                }
                getString(R.string.user_nickname_and_pwd_login) -> {
                    AccountLogAction.logSmsLoginNavNamePasswordLoginClick()
                    true
                }
                getString(R.string.recover_password_by_nickname) -> {
                    AccountLogAction.logSmsLoginNavGetPasswordByNameClick()
                    true
                }
                getString(R.string.try_other_phone_number) -> {
                    AccountLogAction.logSmsLoginNavTryOtherMobileClick()
                    accountEditText.setSetText("")
                    codeEditText.setSetText("")
                    true
                }
                getString(R.string.noThanks) -> {
                    AccountLogAction.logPasswordLoginNavNoThanksClick()
                    di?.dismiss()
                    true
                }
                else -> {
                    false
                }
            }
            if (!setOfActionLog) {
                return@setItems
            }
            when (itemTitle) {
                // Switches password mode to SMS mode, keeping the account only if it passes
                // isPhoneNumber.
                getString(R.string.message_code_login) -> {
                    switchLoginStyle()
                }
                getString(R.string.recover_password) -> {
                    jumpWebForRecoverPassword()
                }
                // Leaves SMS mode for password mode and clears both fields, since the unregistered
                // number is not useful as an account.
                getString(R.string.user_nickname_and_pwd_login) -> {
                    switchLoginStyle()
                    accountEditText.setSetText("")
                    passwordEditText.setSetText("")
                }
                getString(R.string.recover_password_by_nickname) -> {
                    jumpWebForRecoverPassword()
                }
            }
        }
        builder.show()
    }

    //登陆网络请求
    fun login(account: String?, password: String?, code: String?) {
        // A null or empty account returns without any request or feedback.
        account ?: return
        if (account.isEmpty()) {
            return
        }
        // Password mode sends the account as typed, which may be a nickname; SMS mode needs the
        // area-code prefix.
        val accountTmp = if (isPasswordStyle) {
            // 0.密码登陆
            account
        } else {
            // 1.验证码登陆
            checkAreaCodeOfAccount(account)
        }

        //网络请求登录
        val observable = networkStore.connectService
                .userAuth(accountTmp, StringUtil.md5(password), code, SmAntiFraud.getDeviceId())
        // The final false marks a normal login; loginBySina passes true.
        loginResultHandle.handleAuthResult(observable, accountTmp, isPasswordStyle, false)
    }

    internal fun loginBySina(uid: String, token: String) {
        val observable = networkStore.connectService.connectW(uid, token)
        // The third-party uid stands in as the account, and the mode flag is passed as false
        // whatever the current screen mode.
        loginResultHandle.handleAuthResult(observable, uid, false, true)
    }

    //跳转到web页进行重置密码
    private fun jumpWebForRecoverPassword() {
        // Chooses one of two fixed help URLs depending on RemoteStorage. Otherwise it prefers the
        // login-trouble URL from the stored constants and falls back to the fixed URL when that
        // value or its parents are null.
        if (RemoteStorage.isGoogleFacebook()) {
            val recoverUrl = "https://help-mirror.example/user/login/trouble"
            UrlRouter.openUrl(this, recoverUrl)
        } else {
            val constantsResult = LocalStoreSettings.getConstantsResult().get()
            val url = constantsResult?.urlModel?.urlLoginTrouble
            if (null != url) {
                UrlRouter.openUrl(this, url)
            } else {
                // fallback if constantsResult url null
                val recoverUrl = "https://help.example/user/login/trouble"
                UrlRouter.openUrl(this, recoverUrl)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result to the helper so it can finish its own sign-in flow and call
        // loginBySina.
        sinaLoginHelper.onActivityResult(requestCode, resultCode, data)
    }

    override fun accountIsInvalid() {
        // The same invalid-account event is logged as a login failure in password mode and as a
        // code-request failure in SMS mode.
        if (isPasswordStyle) {
            //密码登陆，输入账号失败后的埋点
            AccountLogAction.logLoginFail(accountEditText.getGetText())
        } else {
            //短信登录，获取验证码失败埋点
            AccountLogAction.logSmsGetCodeFail(accountEditText.getGetText())
        }
    }

    override fun verifierCodeIsInvalid() {

    }

    override fun passwordIsInvalid() {
        //密码登陆，输入密码失败后的埋点
        AccountLogAction.logLoginFail(accountEditText.getGetText())
    }

    /**
     * Accepts two forms: 11 digits starting with 1, or "+digits space digits" as the picker
     * produces. For example, "+86 12345" matches the second form, while "12345" matches neither.
     */
    private fun isPhoneNumber(str: String): Boolean {
        val regex1 = "^1\\d{10}$"
        val regex2 = "^\\+\\d+\\s\\d+$"
        val p1 = Pattern.compile(regex1)
        val matcher1 = p1.matcher(str)
        val p2 = Pattern.compile(regex2)
        val matcher2 = p2.matcher(str)
        return (matcher1.matches() || matcher2.matches())
    }

}

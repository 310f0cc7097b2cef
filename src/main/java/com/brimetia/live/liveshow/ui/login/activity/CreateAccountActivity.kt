/*
 * Registers a new account by phone number, SMS verification code and password. Both buttons run
 * their input through LoginInfoVerifier. The get-code button sets registerBtnTag to false and the
 * register button sets it to true, so the verifier's invalid callbacks at the bottom log the right
 * failure. A successful code request starts the codeWrapper countdown, and while it runs, leaving
 * the screen needs confirmation. Registration sends the password through StringUtil.md5 and hands
 * the request to LoginResultHandle, whose code-error callback is installed in onCreate.
 */
package com.brimetia.live.liveshow.ui.login.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.SensorsAccountLog
import com.brimetia.live.liveshow.sensorslog.SensorsAppViewScreenLog
import com.brimetia.live.liveshow.sensorslog.SensorsKeyButtonClickLog
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.login.InfoVerifierErrorCallback
import com.brimetia.live.liveshow.ui.login.LoginInfoVerifier
import com.brimetia.live.liveshow.ui.login.LoginResultHandle
import com.brimetia.live.liveshow.util.StringUtil
import com.brimetia.live.liveshow.view.wrapper.VerificationCodeViewWrapper
import com.ishumei.smantifraud.SmAntiFraud

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.activity_create_account.*

import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.createAndShow
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.actions.AccountLogAction
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.storage.LocalStoreSettings

class CreateAccountActivity : BaseActivity(), InfoVerifierErrorCallback {

    /**
     * The activity is passed in and implements InfoVerifierErrorCallback, so failed checks can
     * come back to accountIsInvalid, passwordIsInvalid and verifierCodeIsInvalid below.
     */
    private val loginVerifier = LoginInfoVerifier(this, this)
    private val loginResultHandle = LoginResultHandle(this)
    /**
     * Lazy because getCodeTextView is a synthetic view lookup that only resolves after
     * setContentView in onCreate.
     */
    private val codeWrapper by lazy { VerificationCodeViewWrapper(getCodeTextView, countdownEndText = R.string.resend) }
    // true when validation was started by the register button, false for the get-code button
    private var registerBtnTag = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_account)
        initEditInputType()
        bindClickEvent()
        createRegisterGuideText()
        // Must run before any registration request, otherwise a wrong-code result has no callback
        // to show the retry dialog.
        bindCreateAccountErrorCallBack()
    }

    override fun onResume() {
        super.onResume()
        SensorsAppViewScreenLog.appViewScreen(SensorPosition.Register)
    }

    private fun initEditInputType() {
        accountEditText.inputType = InputType.TYPE_CLASS_NUMBER
        codeEditText.inputType = InputType.TYPE_CLASS_NUMBER
        passwordEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        // The check against false treats a null setting like true, so only an explicit false
        // pre-checks the agreement box.
        if (false == LocalStoreSettings.privacyPermissionDialogGuide.get()) {
            agreeCheckBox.isChecked = true
        }
    }

    private fun bindClickEvent() {
        getCodeTextView.onSingleClick {
            // The button text only picks the analytics label. Any other text, such as a running
            // countdown, logs nothing but still goes on to validation.
            when (getCodeTextView.text) {
                getString(R.string.request_verify_code) -> {
                    SensorsKeyButtonClickLog.keyButtonClick(SensorPosition.Register, "获取验证码")
                }
                getString(R.string.resend) -> {
                    SensorsKeyButtonClickLog.keyButtonClick(SensorPosition.Register, "重新发送")
                }
            }
            registerBtnTag = false
            // A null from checkAccount means the number was rejected (and reported through the
            // callback), so no code is requested.
            loginVerifier.checkAccount(accountEditText.getText)?.let {
                getCode(it)
            }
        }

        loginButton.onSingleClick {
            SensorsKeyButtonClickLog.keyButtonClick(SensorPosition.Register, "注册")
            registerBtnTag = true
            // Each check returns null on failure and stops the chain, so at most one invalid
            // callback fires per tap and login runs only with all three values.
            loginVerifier.checkAccount(accountEditText.getText)?.let { phone ->
                loginVerifier.checkVerifierCode(codeEditText.getText)?.let { code ->
                    loginVerifier.checkPassword(passwordEditText.getText)?.let { password ->
                        login(phone, code, password)
                    }
                }
            }
        }

        createAccountTitleLayout.setLeftOptionEvent {
            onBackPressed()
        }
    }

    /**
     * 获取验证码
     */
    private fun getCode(number: String) {
        // Guard against an empty number, so no loading indicator is shown for a request that is
        // never sent.
        if (number.isEmpty()) {
            return
        }
        showLoading()
        // Results are observed on the main thread because both branches update views. The
        // ResultDataHandler mapping turns server-side failures into errors that reach the second
        // lambda.
        val disposable = networkStore.connectService
            .userRegisterGetCode(number, SmAntiFraud.getDeviceId()).observeOn(AndroidSchedulers.mainThread())
            .map(ResultDataHandler())
            .subscribe({
                // 获取验证码成功打印日志
                AccountLogAction.logRegisterCodeSuccess(number)
                SensorsAccountLog.getCodeResult("注册", true,null, number)
                hideLoading()
                // Starting the countdown here is what makes checkCodeRequestTimer intercept the
                // back button until it ends.
                codeWrapper.start()
                codeEditText.requestFocus()
            }, {
                //失败打印日志
                AccountLogAction.logRegisterCodeFail(number)
                SensorsAccountLog.getCodeResult("注册", false,ResultErrorHandler.getErrorCode(it),number)
                hideLoading()
                ResultErrorHandler.handle(it)
            })
        // Registering the subscription with the base activity lets it be disposed along with the
        // screen.
        disposable?.let { addDisposable(it) }
    }

    /**
     * 登录
     */
    fun login(number: String?, code: String?, password: String?) {
        // Guard against null or empty values, since the password is hashed below.
        if (number.isNullOrEmpty() || code.isNullOrEmpty() || password.isNullOrEmpty()) {
            return
        }
        // Without agreement, only a notice dialog is shown and no request is made. The user must
        // tick the box and tap again.
        if (false == agreeCheckBox.isChecked) {
            createAndShow(
                AlertDialogExtension.createBuilder(this@CreateAccountActivity).setTitle(R.string.agree_privacy_agreement)
                    .setPositiveButton(R.string.confirm) { dialog, _ ->
                        dialog.dismiss()
                    }
            )
            return
        }
        // Only the md5 of the password and the device id from SmAntiFraud are sent with the number
        // and code.
        val observable = networkStore.connectService
            .userRegister(number, code, StringUtil.md5(password), SmAntiFraud.getDeviceId())
        loginResultHandle.handleAuthResult(observable, number)
    }

    private fun bindCreateAccountErrorCallBack() {
        // On a wrong code, confirming clears the code field for re-entry, while cancel keeps it.
        loginResultHandle.verifyCodeErrorCallBack = {
            createAndShow(
                AlertDialogExtension.createBuilder(this@CreateAccountActivity).setMessage(R.string.code_error_re_input)
                    .setPositiveButton(R.string.confirm) { _, _ ->
                        codeEditText.setText = null
                    }
                    .setNegativeButton(R.string.cancel, null)
            )
        }
    }

    private fun createRegisterGuideText() {
        val sb = StringBuilder()
        // the second and fourth parts become clickable links to the terms of service and the privacy policy
        sb.append(getString(R.string.register_server_protocal_text_one))
        // Span offsets come from the buffer length between appends. For example, a 6-character
        // first part and a 4-character second part give firStart 6 and firEnd 10, so the link
        // covers indices 6 to 9.
        val firStart = sb.length
        sb.append(getString(R.string.register_server_protocal_text_two))
        val firEnd = sb.length
        sb.append(getString(R.string.register_server_protocal_text_three))
        val secStart = sb.length
        sb.append(getString(R.string.register_server_protocal_text_four))
        val secEnd = sb.length
        var spanAble = SpannableStringBuilder(sb.toString())
        spanAble.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val target = RemoteStorage.getDomain() + "/doc/tos/201908"
                UrlRouter.openUrl(this@CreateAccountActivity, target)
            }
        }, firStart, firEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The inclusive start lets the colour extend to text inserted at the start of the link.
        // That cannot happen here because the text is set once.
        spanAble.setSpan(
            ForegroundColorSpan(-0xBFBFC0),
            firStart, firEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        spanAble.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val target = RemoteStorage.getDomain() + "/doc/privacy/201908"
                UrlRouter.openUrl(this@CreateAccountActivity, target)
            }
        }, secStart, secEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanAble.setSpan(
            ForegroundColorSpan(-0xBFBFC0),
            secStart, secEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        // Without LinkMovementMethod, the ClickableSpans would draw but never receive taps.
        registerGuideTextView.movementMethod = LinkMovementMethod.getInstance()
        registerGuideTextView.text = spanAble
    }

    /**
     * Returns true when a countdown is running. In that case a leave dialog has been shown and the
     * caller must not navigate back itself.
     */
    private fun checkCodeRequestTimer(): Boolean {
        if (codeWrapper.isRunning) {
            createAndShow(
                AlertDialogExtension.createBuilder(this@CreateAccountActivity)
                    .setMessage(R.string.confirm_leave_when_verify_code_is_get)
                    .setPositiveButton(
                        R.string.leave,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                codeWrapper.stop()
                                // Calls the base onBackPressed directly. Going through the
                                // override would run this check again, and since the timer is
                                // stopped just above, that would be redundant.
                                super@CreateAccountActivity.onBackPressed()
                            }
                        })
                    .setNegativeButton(R.string.cancel, null)
            )
        }
        return codeWrapper.isRunning
    }

    override fun onBackPressed() {
        if (!checkCodeRequestTimer()) {
            super.onBackPressed()
        }
    }

    override fun accountIsInvalid() {
        // The flag tells a rejected account from the register button apart from one rejected on a
        // code request.
        if (registerBtnTag){
            // 点击注册埋点
            AccountLogAction.logRegisterFail(accountEditText.getText)
        }else{
            // 点击发送验证码埋点
            AccountLogAction.logRegisterCodeFail(accountEditText.getText)
        }

    }

    /**
     * Only the register button validates the password, so this is always a registration failure.
     */
    override fun passwordIsInvalid() {
        AccountLogAction.logRegisterFail(accountEditText.getText)
    }

    /**
     * The code is likewise only checked on register, so this logs a registration failure too.
     */
    override fun verifierCodeIsInvalid() {
        AccountLogAction.logRegisterFail(accountEditText.getText)
    }

    companion object {

        /**
         * With a null context, the safe call skips startActivity, but the transition call still
         * receives the null.
         */
        fun start(context: Context?) {
            val intent = Intent(context, CreateAccountActivity::class.java)
            context?.startActivity(intent)
            BaseActivity.overridePendingTransition(context)
        }
    }
}

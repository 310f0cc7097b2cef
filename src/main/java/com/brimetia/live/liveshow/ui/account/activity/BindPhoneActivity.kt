/*
 * Lets the user link a phone number to the account by first asking the user service for a
 * verification code and then sending the number and code to bind. onCreate fills the two input
 * rows with titles, hints and numeric input. It then wires a watcher that gates the bind button,
 * the bind click handler and the get-code click handler. Both clicks pass the typed text through
 * LoginInfoVerifier and stop when it returns null. A successful bind either closes the screen at
 * once or, when the server returns a message, shows it in a dialog whose confirm button closes the
 * screen.
 */
package com.brimetia.live.liveshow.ui.account.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType.TYPE_CLASS_NUMBER
import android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
import android.widget.EditText
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.login.LoginInfoVerifier
import com.brimetia.live.liveshow.view.wrapper.VerificationCodeViewWrapper
import com.ishumei.smantifraud.SmAntiFraud
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_bind_phone_number.*
import quavarix.android.framework.data.user.result.BindMobileResult
import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.createAndShow
import quavarix.android.framework.extension.enablePressEffect
import quavarix.android.framework.extension.hideKeyboard
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.view.watcher.EditViewsWatcher

/**
 * Bind phone activity
 */
class BindPhoneActivity : BaseActivity() {

    /**
     * Lazy so getCodeTextView is only read after setContentView has inflated the layout; it is
     * first used when a code request succeeds.
     */
    private val codeWrapper by lazy {
        VerificationCodeViewWrapper(getCodeTextView)
    }

    /**
     * Its check methods return a nullable value, and each click handler skips its request when
     * that value is null.
     */
    private val loginVerifier = LoginInfoVerifier(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone_number)
        window.setSoftInputMode(SOFT_INPUT_STATE_VISIBLE)
        bindPhoneTitleBarLayout.setLeftOptionEvent { onBackPressed() }
        // Both rows share one row layout, so each row's title and edit text are looked up by the
        // same ids inside its own container.
        phoneNumberItemLayout.findViewById<TextView>(R.id.titleTextView).text = getString(R.string.phone_number_)
        phoneNumberItemLayout.findViewById<EditText>(R.id.contentEditText).hint = getString(R.string.enter_phone_number)
        phoneNumberItemLayout.findViewById<EditText>(R.id.contentEditText).inputType = TYPE_CLASS_NUMBER
        codeLayout.findViewById<TextView>(R.id.titleTextView).text = getString(R.string.enter_code)
        codeLayout.findViewById<EditText>(R.id.contentEditText).hint = getString(R.string.enter_verify_code)
        codeLayout.findViewById<EditText>(R.id.contentEditText).inputType = TYPE_CLASS_NUMBER
        bindEditViewCheckEvent()
        initBindViewEvent()
        initGetCodeView()
    }

    private fun bindEditViewCheckEvent() {
        // The watcher observes both edit texts and reports one pass/fail flag, which sets the bind
        // button's alpha (1 or 0.5) and enabled state together.
        EditViewsWatcher(
                mutableListOf(phoneNumberItemLayout.findViewById<EditText>(R.id.contentEditText),
                        codeLayout.findViewById<EditText>(R.id.contentEditText)),
                { checkSuccess ->
                    bindTextView.alpha = if (checkSuccess) 1f else 0.5f
                    bindTextView.isEnabled = checkSuccess
                })
    }

    private fun initBindViewEvent() {
        // Starts disabled so nothing can be submitted until the watcher reports that the fields
        // pass.
        bindTextView.isEnabled = false
        bindTextView.enablePressEffect()
        bindTextView.onSingleClick {
            // The phone is checked before the code; if either check returns null, the chain stops
            // and bindPhone is never called.
            loginVerifier.checkAccount(phoneNumberItemLayout.findViewById<EditText>(R.id.contentEditText).text.toString())?.also { phoneNumber ->
                loginVerifier.checkVerifierCode(codeLayout.findViewById<EditText>(R.id.contentEditText).text.toString())?.also { code ->
                    bindPhone(phoneNumber, code)
                }
            }
        }
    }

    private fun initGetCodeView() {
        getCodeTextView.enablePressEffect()
        getCodeTextView.onSingleClick {
            // A null result from the phone check is passed on as is, and getCode then does
            // nothing.
            getCode(loginVerifier.checkAccount(phoneNumberItemLayout.findViewById<EditText>(R.id.contentEditText).text.toString()))
        }
    }

    private fun getCode(phoneNumber: String?) {
        if (phoneNumber != null) {
            // The device id from SmAntiFraud is sent with the number. On success, on the main
            // thread, codeWrapper is started and focus moves to the code field. Errors go to
            // GetCodeErrorConsumer without a callback, so ResultErrorHandler receives them. The
            // subscription is registered with the activity.
            networkStore.userService.userAccountVerifyCode(phoneNumber, SmAntiFraud.getDeviceId())
                    .map(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Any> {
                        codeWrapper.start()
                        codeLayout.findViewById<EditText>(R.id.contentEditText).requestFocus()
                    }, GetCodeErrorConsumer<Any>(null, this))
                    ?.let { this.addDisposable(it) }
        }
    }

    private fun bindPhone(phone: String?, code: String?) {
        // Repeats the null checks so a direct call with unchecked values does nothing.
        if (phone == null || code == null) {
            return
        }
        // The loading state and the binding label are only reset on error; on success the screen
        // finishes instead.
        showLoading()
        bindTextView.text = getString(R.string.bind_ing)
        hideKeyboard(codeLayout.findViewById<EditText>(R.id.contentEditText))
        networkStore.userService.userAccountBindMobile(phone, code)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Any> {
                    val back = (it as BindMobileResult)
                    // A null or empty message finishes at once; otherwise finishing waits for the
                    // dialog's confirm button.
                    if (back.message.isNullOrEmpty()) finish()
                    else showMessage(back.message!!)
                }, BindPhoneErrorConsumer<Any>({
                    // Restores the button label and hides loading, then returns false so
                    // BindPhoneErrorConsumer still passes the error to ResultErrorHandler.
                    hideLoading()
                    bindTextView.text = getString(R.string.bind)
                    false
                }, this))
                ?.let { this.addDisposable(it) }
    }

    private fun showMessage(message: String) {
        // Not cancelable, so confirm, which finishes the activity, is the only way to close it.
        AlertDialogExtension.instance.createBuilder(this)
                .setTitle(getString(R.string.bind_success))
                .setMessage(message)
                .setPositiveButton(R.string.confirm, { _, _ ->
                    finish()
                })
                .setCancelable(false)
                .createAndShow()
    }

    companion object {
        fun starter(context: Context) {
            context.startActivity(Intent(context, BindPhoneActivity::class.java))
            overridePendingTransition(context)
        }
    }
}

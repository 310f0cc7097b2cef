/*
 * Runs the password reset screen, where the user enters a verification code and a new password
 * twice. onViewCreated fills three copies of one row layout (title plus edit text) with different
 * labels and input types, and an EditViewsWatcher on those three edit texts turns the save button
 * on or off. The get-code text calls getCode, which requests a code and starts codeWrapper on
 * success. Save validates the passwords and code through infoVerify and passes the results to
 * changePassword, which sends the reset request and then shows a dialog whose confirm button
 * finishes the activity.
 */
package com.brimetia.live.liveshow.ui.account.fragment

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.login.LoginInfoVerifier
import com.brimetia.live.liveshow.util.StringUtil
import com.brimetia.live.liveshow.view.wrapper.VerificationCodeViewWrapper
import com.ishumei.smantifraud.SmAntiFraud
import io.reactivex.android.schedulers.AndroidSchedulers
import quavarix.android.framework.logger.actions.BackLogAction
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.view.AppDialog
import quavarix.android.framework.view.TitleBarLayout
import quavarix.android.framework.view.watcher.EditViewsWatcher
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.enablePressEffect
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.extension.showSoftInput
import quavarix.android.framework.extension.hideSoftInput

class ChangePasswordByCodeFragment : BaseFragment() {

    /**
     * Its check methods return the value to submit, and changePassword sends nothing when either
     * result is null.
     */
    private val infoVerify by lazy { LoginInfoVerifier(activity) }

    /**
     * Lazy and built from requireView, so its first access must come after the view exists; it is
     * only reached from getCode, which runs on a click.
     */
    private val codeWrapper by lazy {
        VerificationCodeViewWrapper(requireView().findViewById(R.id.getCodeTextView))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns null when there is no container, so no view is created in that case.
        return container?.appInflate(R.layout.fragment_old_forget_change_password)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Asks for the soft keyboard to be shown for this window; the code field also requests it
        // directly below.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        requireView().findViewById<TitleBarLayout>(R.id.oldPasswordForgetTitleBarLayout).apply {
            // The title bar's left option logs the back action, then pops this fragment off the
            // back stack.
            setLeftOptionEvent {
                BackLogAction.logBack()
                fragmentManager?.popBackStack()
            }
        }
        requireView().findViewById<View>(R.id.getVerifyCodeLayout).apply {
            findViewById<TextView>(R.id.titleTextView).text = getString(R.string.enter_code)
            findViewById<EditText>(R.id.contentEditText).apply {
                hint = getString(R.string.enter_verify_code)
                inputType = InputType.TYPE_CLASS_PHONE
                activity?.showSoftInput(this)
            }
        }
        requireView().findViewById<View>(R.id.passwordItemLayout).apply {
            findViewById<TextView>(R.id.titleTextView).text = getString(R.string.password)
            findViewById<EditText>(R.id.contentEditText).apply {
                hint = getString(R.string.please_edit_password)
                // Combining the text class with the password variation masks the typed characters;
                // the confirm row uses the same flags.
                inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            }
        }
        requireView().findViewById<View>(R.id.confirmPasswordLayout).apply {
            findViewById<TextView>(R.id.titleTextView).text = getString(R.string.confirm_password)
            findViewById<EditText>(R.id.contentEditText).apply {
                hint = getString(R.string.please_edit_password_again)
                inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            }
        }
        requireView().findViewById<TextView>(R.id.saveTextView).apply {
            // Starts disabled; only the EditViewsWatcher callback below turns it on.
            isEnabled = false
            enablePressEffect()
            onSingleClick {
                var verifyCode: String? = null
                // Both passwords are checked first, then the code, so both checks run on every
                // tap; verifyCode is a var only because it is assigned inside the let block.
                val newPassword = requireView().findViewById<View>(R.id.passwordItemLayout).let { view ->
                    val editText = view.findViewById<EditText>(R.id.contentEditText)
                    val confirmPassword = requireView().findViewById<View>(R.id.confirmPasswordLayout).
                        let { view -> view.findViewById<EditText>(R.id.contentEditText) }
                    infoVerify.checkConfirmPassword(editText.text.toString(), confirmPassword.text.toString())
                }
                requireView().findViewById<View>(R.id.getVerifyCodeLayout).let { view ->
                    val editText = view.findViewById<EditText>(R.id.contentEditText)
                    verifyCode = infoVerify.checkVerifierCode(editText.text.toString())
                }
                changePassword(verifyCode, newPassword)
            }
        }
        requireView().findViewById<TextView>(R.id.getCodeTextView).apply {
            enablePressEffect()
            onSingleClick {
                getCode()
            }
        }
        // Watches the code, password and confirm edit texts and hands one boolean to the callback
        // that sets the save button's state.
        EditViewsWatcher(mutableListOf(
            requireView().findViewById<View>(R.id.getVerifyCodeLayout).
            findViewById<EditText>(R.id.contentEditText),
            requireView().findViewById<View>(R.id.passwordItemLayout).
            findViewById<EditText>(R.id.contentEditText),
            requireView().findViewById<View>(R.id.confirmPasswordLayout).
            findViewById<EditText>(R.id.contentEditText))) {
            requireView().findViewById<View>(R.id.saveTextView).apply {
                // Full opacity when enabled and half when disabled, so the look matches isEnabled.
                alpha = if (it) 1F else 0.5F
                isEnabled = it
            }
        }
    }

    private fun getCode() {
        // The SmAntiFraud device id is the only argument; with a null callback, every error goes
        // straight to ResultErrorHandler.
        networkStore.userService.
            userAccountPasswordForget(SmAntiFraud.getDeviceId()).map(ResultDataHandler()).
            observeOn(AndroidSchedulers.mainThread()).subscribe({
                codeWrapper.start()
            }, GetCodeErrorConsumer(null, this))
                .let { if (it != null) addDisposable(it) }
    }

    private fun changePassword(code: String?, password: String?) {
        // When either validated value is null nothing happens, so a failed check leaves the form
        // unchanged.
        if (null != code && null != password) {
            showLoading()
            requireView().findViewById<TextView>(R.id.saveTextView).apply {
                text = getString(R.string.save_ing)
            }
            // Hides the keyboard using the confirm field, the last input row.
            requireView().findViewById<View>(R.id.confirmPasswordLayout).let { view ->
                activity?.hideSoftInput(view.findViewById(R.id.contentEditText))
            }
            // The first argument is null and the password is sent as its md5 hash, not as plain
            // text.
            networkStore.userService.
                userAccountResetPassword(
                    null,
                    code,
                    StringUtil.md5(password)).
                map(ResultDataHandler()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                    showMessage()
                }, ChangePasswordErrorConsumer({
                    hideLoading()
                    requireView().findViewById<TextView>(R.id.saveTextView).apply {
                        text = getString(R.string.save)
                    }
                    false
                }, this))
                    .let { if (it != null) addDisposable(it) }
        }
    }

    private fun showMessage() {
        // Builds the dialog on the activity's content view; if activity is null, no dialog is
        // shown.
        activity?.let {
            AppDialog.fromViewGroup(it.findViewById<ViewGroup>(android.R.id.content)).
                withPosition(1).
                setContentLayout(R.layout.layout_dialog_message_double_button).
                setSubViewTexts(mutableMapOf(
                    R.id.titleTextView to getString(R.string.change_success),
                    R.id.messageTextView to getString(R.string.change_password_success),
                    R.id.cancelButton to "")).
                bindSubViewClickEvent(mutableMapOf(
                    R.id.confirmButton to { _: AppDialog ->
                        activity?.finish()
                    })).apply {
                    // With click and back-press hiding turned off, tapping outside or pressing
                    // back does not close the dialog.
                    hideByClick = false
                    hideByBackPress = false
                    show()
            }
        }
    }
}

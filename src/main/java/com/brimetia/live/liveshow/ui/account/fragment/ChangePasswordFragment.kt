/*
 * Runs a change-password screen with old, new and confirm password fields, and sends the change to
 * the user service. onViewCreated sets up the fields and the title bar. It shows a forget-password
 * link only for accounts whose primary phone is bound, and ties the save button's enabled state to
 * an EditViewsWatcher. A save click runs the inputs through LoginInfoVerifier and hands both
 * results to changePassword. changePassword posts MD5 hashes of the passwords and, on success,
 * opens a dialog whose confirm button finishes the activity.
 */
package com.brimetia.live.liveshow.ui.account.fragment

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.login.LoginInfoVerifier
import com.brimetia.live.liveshow.util.StringUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.fragment_change_password.*
import kotlinx.android.synthetic.main.fragment_change_password.view.*

import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.createAndShow
import quavarix.android.framework.extension.enablePressEffect
import quavarix.android.framework.extension.hideKeyboard
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.extension.showKeyboard
import quavarix.android.framework.logger.actions.BackLogAction
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.view.watcher.EditViewsWatcher

class ChangePasswordFragment : BaseFragment() {

    /**
     * Created lazily, so the activity is read only on the first save click.
     */
    private val infoVerify: LoginInfoVerifier by lazy {
        LoginInfoVerifier(activity)
    }

    interface ChangePasswordFinish {
        fun onChangePasswordFinish()
    }

    /**
     * Set by the host. Only the forget-password link invokes it, and nothing happens if it is
     * null.
     */
    var changePasswordCallback : ChangePasswordFinish? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        container?.appInflate(R.layout.fragment_change_password)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back finishes the whole hosting activity after logging, rather than popping only this
        // fragment.
        changePasswordTitleBarLayout.setLeftOptionEvent {
            BackLogAction.logBack()
            activity?.finish()
        }

        passwordItemLayout.titleTextView.text = getString(R.string.password)
        passwordItemLayout.contentEditText.apply {
            hint = getString(R.string.please_edit_password)
            inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            // The keyboard opens while the new-password field is configured, but focus is then
            // requested on the old-password field below.
            activity?.let { showKeyboard(it, this) }
        }

        oldPasswordEditLayout.titleTextView.text = getString(R.string.old_password)
        oldPasswordEditLayout.contentEditText.apply {
            hint = getString(
                R.string.edit_old_password
            )
            requestFocus()
            inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }

        confirmPasswordLayout.titleTextView.text = getString(R.string.confirm_password)
        confirmPasswordLayout.contentEditText.apply {
            hint = getString(
                R.string.please_edit_password_again
            )
            inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }

        // With no stored account info, the link keeps the visibility set in the layout.
        LocalStoreSettings.userAccountInfo.get()?.let {

            // A null phone counts as unbound, so the link shows only when both the primaryPhone
            // flag and bind are true.
            val primaryPhone = it.phone?.bind ?: false
            if (it.primaryPhone && primaryPhone) {
                forgetPasswordTextView.visibility = View.VISIBLE
            } else {
                forgetPasswordTextView.visibility = View.GONE
            }
        }

        forgetPasswordTextView.onSingleClick {
            changePasswordCallback?.onChangePasswordFinish()
        }

        /**
         * 保存按钮是否可点击
         */
        EditViewsWatcher(
            mutableListOf(
                oldPasswordEditLayout.contentEditText,
                passwordItemLayout.contentEditText,
                confirmPasswordLayout.contentEditText
            )
        ) {
            // The watcher passes a boolean. True gives full opacity and enables save, and false
            // dims it to half and disables it.
            this.saveTextView.apply {
                this.alpha = if (it) {
                    1F
                } else {
                    0.5F
                }
                this.isEnabled = it
            }
        }
            .apply {
                // Save starts disabled, and only the watcher callback above enables it.
                saveTextView.isEnabled = false
                saveTextView.enablePressEffect()
            }

        saveTextView.onSingleClick {
            // This holds the new-password field's text. checkConfirmPassword checks it against the
            // confirm field, and changePassword quits if either verifier result is null.
            val confirmPassword = passwordItemLayout.contentEditText.text.toString()
            val password =
                infoVerify.checkConfirmPassword(
                    confirmPassword,
                    confirmPasswordLayout.contentEditText.text.toString()
                )
            val oldPassword =
                infoVerify.checkPassword(oldPasswordEditLayout.contentEditText.text.toString())
            changePassword(oldPassword, password)
        }
    }

    private fun changePassword(oldPassword: String?, password: String?) {
        // An early return here leaves the button label and loading state untouched.
        if (oldPassword == null || password == null) {
            return
        }

        showLoading()

        // The label reads "saving" until the request ends. Only the error path below puts back the
        // normal label.
        saveTextView.text = getString(R.string.save_ing)
        activity?.let {
            hideKeyboard(it, passwordItemLayout.contentEditText)
        }

        // Both passwords are sent as MD5 hashes, and the middle argument is passed as null. The
        // result is observed on the main thread because both callbacks touch views.
        networkStore.userService.userAccountResetPassword(StringUtil.md5(oldPassword), null, StringUtil.md5(password))
            .map(ResultDataHandler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // Success does not hide loading, because the dialog's confirm button finishes the
                // activity.
                showMessage()
            }, ChangePasswordErrorConsumer(
                {
                    // A failure restores the loading state and the save label so the user can
                    // retry.
                    hideLoading()
                    saveTextView.text = getString(R.string.save)
                    false
                }, this
            ))
            ?.let(::addDisposable)
    }

    /**
     * The dialog cannot be cancelled, so confirm is the only way out, and it finishes the
     * activity.
     */
    private fun showMessage() {
        activity?.let {
            createAndShow(
                AlertDialogExtension.createBuilder(context)
                    .setTitle(R.string.change_success)
                    .setMessage(R.string.change_password_success)
                    .setPositiveButton(
                        R.string.confirm, ShowMessageClickListener(
                            it
                        )
                    )
                    .setCancelable(false)
            )
        }
    }
}

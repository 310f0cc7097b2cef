/*
 * Sets a new password using a code passed in at creation. The entered password is checked, hashed
 * with MD5 and sent with the code to the user service. The result, like the back button, goes to
 * the SetNewPasswordListener supplied through newInstance. An eye toggle switches the field
 * between masked and visible text.
 */
package com.brimetia.live.liveshow.ui.startup.fragment

import android.content.Context
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.login.LoginInfoVerifier
import com.brimetia.live.liveshow.util.StringUtil

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.fragment_set_new_password.*

import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.storage.LocalStoreSettings

class SetNewPasswordFragment : BaseFragment() {

    companion object {
        private const val MESSAGE_CODE = "MESSAGE_CODE"

        /**
         * The code travels in the arguments bundle, while the listener is only assigned to a plain
         * field.
         */
        fun newInstance(code: String, listener: SetNewPasswordListener): SetNewPasswordFragment {
            val fragment = SetNewPasswordFragment()
            val bundle = Bundle()
            bundle.putString(MESSAGE_CODE, code)
            fragment.arguments = bundle
            fragment.listener = listener
            return fragment
        }
    }

    interface SetNewPasswordListener {
        fun backPress()
        fun success()
    }

    internal var listener: SetNewPasswordListener? = null

    /**
     * Built on first use by casting activity to Context, so it must first be touched while the
     * fragment is attached.
     */
    internal val infoVerify: LoginInfoVerifier by lazy { LoginInfoVerifier(activity as Context) }

    /**
     * True means the next toggle will mask the text. The field starts visible because
     * onViewCreated applies HideReturnsTransformationMethod.
     */
    private var hidePassword = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_set_new_password, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        passwordEditText.transformationMethod = HideReturnsTransformationMethod.getInstance()
        bindClickEvent()
    }

    private fun bindClickEvent() {
        setNewPasswordTitleBarLayout.setLeftOptionEvent {
            listener?.backPress()
        }

        viewPassword.onSingleClick {
            setPasswordVisible()
        }

        setSuccessButton.onSingleClick {
            // A missing code, or a password that infoVerify.checkPassword rejects by returning
            // null, ends the click without any request.
            val code = arguments?.getString(MESSAGE_CODE) ?: return@onSingleClick
            val password = infoVerify.checkPassword(passwordEditText.text.toString()) ?: return@onSingleClick
            showLoading()
            // Only the MD5 of the validated password is sent, together with the code.
            networkStore.userService.userUnlockByCodeResetPassword(
                    code,
                    StringUtil.md5(password)
            )
                    .map<Any>(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                                hideLoading()
                                // Resets the lock error counter to 5 before notifying the
                                // listener, matching what LockViewFragment.checkPassword does
                                // after a correct pattern.
                                LocalStoreSettings.lockViewErrorCounter.set(5)
                                listener?.success()
                            }, { throwable ->
                                hideLoading()
                                // Failures clear the loading state and are handed to
                                // ResultErrorHandler with startRequestContext.
                                ResultErrorHandler.handle(throwable, startRequestContext)
                            })
                    .let { addDisposable(it) }
        }
    }

    private fun setPasswordVisible() {
        // On the first tap hidePassword is true, so the field becomes masked and the icon becomes
        // hide_eye. The flag then flips to false, and the next tap reverses both.
        passwordEditText.transformationMethod = if (hidePassword) PasswordTransformationMethod.getInstance() else HideReturnsTransformationMethod.getInstance()
        // Changing the transformation method can move the cursor, so it is put back at the end of
        // the text.
        passwordEditText.setSelection(passwordEditText.text.length)
        viewPassword.setImageResource(if (hidePassword) R.mipmap.hide_eye else R.mipmap.eye)
        hidePassword = !hidePassword

    }
}

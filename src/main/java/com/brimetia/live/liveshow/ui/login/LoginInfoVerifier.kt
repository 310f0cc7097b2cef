/*
 * Validates login form input, returning the value when it passes or null after notifying the
 * optional callback and showing an error toast. The confirm check reuses the password check on
 * both fields before comparing them.
 */
package com.brimetia.live.liveshow.ui.login

import android.content.Context

import com.brimetia.live.liveshow.R

import quavarix.android.framework.logger.ToastUtils

class LoginInfoVerifier(private val context: Context?, val callback: InfoVerifierErrorCallback? = null) {
    fun checkAccount(account: String?): String? {
        if (account.isNullOrEmpty()) {
            callback?.accountIsInvalid()
            ToastUtils.showError(context, R.string.login_username_is_invalid_text)
            return null
        }
        return account
    }

    fun checkPassword(password: String?): String? {
        // Rejects null, empty, or fewer than six characters: "abc12" (5) fails, "abc123" passes.
        if (password.isNullOrEmpty() || password!!.length < 6) {
            callback?.passwordIsInvalid()
            ToastUtils.showError(context, R.string.login_password_is_invalid_text)
            return null
        }
        return password
    }

    fun checkVerifierCode(code: String?): String? {
        if (code.isNullOrEmpty()) {
            callback?.verifierCodeIsInvalid()
            ToastUtils.showError(context, R.string.login_verify_code_must_not_be_null)
            return null
        }
        return code
    }
    fun checkConfirmPassword(password: String?, confirmPassword: String?): String? {
        // The second field is checked only if the first passes, so at most one invalid-password
        // toast appears, and the mismatch toast shows only when both are valid.
        if (checkPassword(password) == null || checkPassword(confirmPassword) == null) {
            return null
        }
        if (password == null || password != confirmPassword) {
            ToastUtils.showError(context, R.string.confirm_password_not_same)
            return null
        }
        return password
    }
}

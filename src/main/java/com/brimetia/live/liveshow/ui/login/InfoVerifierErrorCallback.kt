/*
 * Hooks called when an account, password or verification code fails validation.
 */
package com.brimetia.live.liveshow.ui.login

interface InfoVerifierErrorCallback {
    fun accountIsInvalid()
    fun passwordIsInvalid()
    fun verifierCodeIsInvalid()
}

/*
 * Drives a verification-code button through a timed lockout. start disables and dims the view and
 * writes each tick value into its text; when the timer finishes it re-enables the view and
 * restores the request label. stop only cancels the timer.
 */
package com.brimetia.live.liveshow.view.wrapper

import android.widget.TextView
import androidx.annotation.StringRes
import com.brimetia.live.liveshow.R
import quavarix.android.framework.view.wrapper.CountTimerWrapper

class VerificationCodeViewWrapper(
    private val codeView: TextView,
    @StringRes private val countdownStartText: Int = R.string.restart_post,
    @StringRes private val countdownEndText: Int = R.string.request_verify_code
) {

    private val countTimer = CountTimerWrapper(60)

    fun start() {
        countTimer.cancel()
        codeView.isEnabled = false
        codeView.alpha = 0.5f
        countTimer.start({
            // The tick value fills the format argument of countdownStartText.
            codeView.text = codeView.context.getString(countdownStartText, it)
        }) {
            codeView.isEnabled = true
            codeView.alpha = 1.0f
            codeView.setText(countdownEndText)
        }
    }

    fun stop() {
        countTimer.cancel()
    }

    val isRunning: Boolean get() = countTimer.isRunning()

}

/*
 * Wraps one Android CountDownTimer at a time, reports ticks and completion through callbacks, and
 * records elapsed whole seconds in remaining.
 */
package quavarix.android.framework.util

import android.os.CountDownTimer

class CountDownTimerUtils {
    private var timer: CountDownTimer? = null
    var remaining = 0L

    fun startCountDown(seconds: Int?, intervalSeconds: Int, finishCallback: (() -> Unit)?, tickCallback: ((Int) -> Unit)?) {
        // Stops any earlier timer so only one runs, and a null seconds then leaves no timer at
        // all.
        cancel()

        seconds?.let {
            timer = object : CountDownTimer(it * 1000L, intervalSeconds * 1000L) {
                override fun onFinish() {
                    finishCallback?.invoke()
                }

                override fun onTick(millisUntilFinished: Long) {
                    // Elapsed seconds: with seconds 10 and 7000 ms left, remaining becomes 3.
                    remaining = it - millisUntilFinished / 1000L

                    tickCallback?.invoke((millisUntilFinished / 1000L).toInt())
                }

            }.also {
                it.start()
            }
        }
    }

    fun cancel() {
        timer?.cancel()
        timer = null
    }
}

/*
 * Counts down a whole number of seconds with a linear int animation from 0 to time, reporting the
 * seconds left each frame and calling onFinish when the count reaches time.
 */
package quavarix.android.framework.view.wrapper

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator

class CountTimerWrapper(private val time: Int) {
    private var animator: Animator? = null
	fun getDurationSeconds() = time
    fun start(onUpdate: ((Int) -> Unit)?, onFinish: (() -> Unit)?) {
        // Restarting cancels the previous run so only one timer reports.
        animator?.cancel()
        val valueAnimator = ValueAnimator.ofInt(getDurationSeconds())
        valueAnimator.duration = getDurationSeconds() * 1000L
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Int
            onUpdate?.let {
                it(getDurationSeconds() - value)
            }
            // The animated int is truncated, so value equals time only on the final frame; with
            // time 10, at 2.5 s the value is 2 and onUpdate gets 8.
            if (getDurationSeconds() == value) {
                onFinish?.let {
                    it()
                }
            }
        }
        animator = valueAnimator
        animator?.start()
    }
    fun cancel() {
        animator?.cancel()
    }
    fun isRunning() = animator?.isRunning ?: false

}

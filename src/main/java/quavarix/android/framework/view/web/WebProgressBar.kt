/*
 * Horizontal bar that simulates page-load progress and completes it when loading finishes. A
 * report from 0 to 99 starts one staged animation chain, and the loading flag stops repeated
 * reports from restarting it. A report of 100 cancels the chain and runs a short fill to max.
 * initProgressBar resets everything before a new page.
 */
package quavarix.android.framework.view.web

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator

import quavarix.android.framework.extension.NetworkStateConstants
import quavarix.android.framework.extension.getNetworkState
import quavarix.android.framework.view.widget.BaseHorizontalProgressBar

class WebProgressBar : BaseHorizontalProgressBar {

    private var animator: ValueAnimator? = null
    private var loading: Boolean = false

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun onProgress(progress: Int, function: (() -> Unit)?) {
        // Values below 0 or above 100 change nothing; 100 completes only on WIFI or MOBILE,
        // otherwise the bar stays put.
        if (progress < 0 || 99 < progress) {
            if (progress == 100) {
                val state = getNetworkState(context)
                if (state == NetworkStateConstants.WIFI || state == NetworkStateConstants.MOBILE) {
                    loading = false
                    // Listeners go first because cancel also fires onAnimationEnd, which would
                    // start the next chained stage.
                    animator?.removeAllListeners()
                    animator?.cancel()
                    animateProgress(getProgress(), max, 300L, {
                        function?.invoke()
                    })
                }
            }
        } else {
            if (loading) return
            startLoad()
            loading = true
        }
    }

    fun initProgressBar() {
        animator?.removeAllListeners()
        animator?.cancel()
        loading = false
        progress = 0
    }

    private fun startLoad() {
        // With max 100 the bar runs 0 to 60 in 4 s, 60 to 85 in 5.5 s, then 85 to 95 in 10 s and
        // waits there for 100.
        val firstStop = 60 * max / 100
        val secondStop = 85 * max / 100
        val thirdStop = 95 * max / 100
        animateProgress(0, firstStop, 4000L, {
            animateProgress(firstStop, secondStop, 5500L, {
                animateProgress(secondStop, thirdStop, 10000L, null)
            })
        })
    }

    private fun animateProgress(start: Int, end: Int, duration: Long, onEnd: (() -> Unit)? = null) {
        // Replaces the stored animator so a later cancel reaches the running stage.
        animator = ValueAnimator.ofInt(start, end).apply {
            this.duration = duration
            interpolator = LinearInterpolator()
            addUpdateListener {
                progress = it.animatedValue as Int
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    onEnd?.invoke()
                }

                override fun onAnimationCancel(animation: Animator?) {
                }
            })
        }
        animator?.start()
    }
}

/*
 * Shows an overlay that swallows touches and holds a circular progress bar, a percentage label and
 * an action label, all inflated from one layout. Callers push progress through setProgress and
 * then call completeProgressBarAnimation. That call swaps in the finish label, draws the tick over
 * 300 ms and pauses. It then resets both the tick and the bar to 0 and invokes the callback.
 */
package com.brimetia.live.liveshow.ui.publisher.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.brimetia.live.liveshow.R
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.BaseCircleProgressBar

class ProgressBarDialog : FrameLayout {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        appInflate(this, R.layout.layout_progress_bar_dialog, true)
    }

    fun setUnFinishText(resId: Int) {
        findViewById<TextView>(R.id.actionTextView).text = context.getString(resId)
    }

    fun setProgress(progress: Int) {
        findViewById<BaseCircleProgressBar>(R.id.baseCircleProgressBar).setBaseCircleProgress(progress)
        // The format string gets the number and a literal percent sign as separate arguments, e.g.
        // 42 and "%".
        findViewById<TextView>(R.id.progressTextView).text = context.getString(R.string.progress_percentage, progress, "%")
    }

    fun completeProgressBarAnimation(finishTextResId: Int, finish: (() -> Unit)?) {
        findViewById<TextView>(R.id.actionTextView).text = context.getString(finishTextResId)

        // Drives the tick drawing from 0 to 100 over 300 ms, and the tick view is made visible
        // only once this animator starts.
        val progressBarAnimator = ValueAnimator.ofInt(0, 100).apply {
            this.duration = 300
            this.addUpdateListener {
                findViewById<TickView>(R.id.tickView).setTickViewProgress(it.animatedValue as Int)
            }
        }
        progressBarAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                findViewById<TickView>(R.id.tickView).visibility = View.VISIBLE
            }
        })
        // Its update values are unused. Played after the tick animator, it only adds its own 300
        // ms delay and 80 ms run, so the reset and the callback come after the finished tick has
        // been on screen.
        val tickViewAnimator = ValueAnimator.ofInt(0, 100).apply {
            this.startDelay = 300
            this.duration = 80
            this.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    findViewById<TickView>(R.id.tickView).setTickViewProgress(0)
                    findViewById<BaseCircleProgressBar>(R.id.baseCircleProgressBar).setBaseCircleProgress(0)
                    finish?.invoke()
                }
            })
        }
        AnimatorSet().apply {
            this.play(progressBarAnimator).before(tickViewAnimator)
        }.start()
    }

    /**
     * Consumes every touch so views under the overlay cannot be pressed while it is showing.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return true
    }
}

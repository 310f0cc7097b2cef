/*
 * Flashes a filter name as a large white label that slides horizontally into place while fading
 * in, and then fades out. initView adds one hidden TextView as child 0, and
 * startFilterNameAnimation finds it by that index. Each call builds two animators and starts both
 * at once. The first is a 300 ms slide and fade-in set. The second is a 350 ms fade-out delayed
 * 750 ms, so it begins 450 ms after the first ends. cancelFilterNameAnimation stops whichever of
 * the last-started pair is still running.
 */
package com.brimetia.live.liveshow.ui.publisher.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import com.brimetia.live.liveshow.R
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.getScreenWidth

class FilterNameAnimationView : FrameLayout {

    private var filterNameFadeOutAnimation: AnimatorSet? = null
    private var filterNameFadeInAnimation: ObjectAnimator? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    private fun initView(context: Context) {
        this.addView(TextView(context).apply {

            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The left drawable draws a vertical line beside the text, 5 dp away from it.
            setCompoundDrawablesWithIntrinsicBounds(R.mipmap.yellow_vertical_line,0,0,0)
            compoundDrawablePadding = dpToPx(context,5)
            setPadding(dpToPx(context,15),0,dpToPx(context,1),0)
            setTextColor(Color.WHITE)
            textSize = 26F
            // Hidden until the first animation starts.
            visibility = View.GONE
        })
    }





    fun startFilterNameAnimation(textToLeft: Boolean, textRes: Int) {

        val child = getChildAt(0)
        val filterNameView = if (child is TextView) child else null
        // Screen width is the AT_MOST bound for both dimensions when the label is measured.
        val width = getScreenWidth(context)

        if (filterNameView is TextView) {

            filterNameView.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST)
            )
            // The offset is half the spare width, positive when textToLeft, so the text starts to
            // the right and moves left to X 0. For example, width 1080 and a 480 text give a slide
            // from 300 to 0.
            val mDistanceX = if (textToLeft) {
                (width - filterNameView.measuredWidth)/2
            } else {
                -(width - filterNameView.measuredWidth)/2
            }
            val fadeOutSet = AnimatorSet()
            fadeOutSet.play(
                ObjectAnimator.ofFloat(filterNameView, ALPHA, 0F, 1.0F)
            ).with(
                ObjectAnimator.ofFloat(filterNameView, X, mDistanceX.toFloat(),0f)
            )

            fadeOutSet.duration = 300
            fadeOutSet.interpolator = LinearInterpolator()
            fadeOutSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    // The text and visibility change only when the set actually starts.
                    filterNameView.setText(context.getString(textRes))
                    filterNameView.visibility = View.VISIBLE
                }
            })
            // Kept in a field so cancelFilterNameAnimation can reach it; each call replaces the
            // previous reference.
            filterNameFadeOutAnimation = fadeOutSet

            filterNameFadeOutAnimation?.start()

            val animator = ObjectAnimator.ofFloat(filterNameView, ALPHA, 1.0F, 0F)
            // The delay counts from start(), which runs at the same moment as the fade-in set.
            animator.startDelay = 750
            animator.duration = 350
            animator.interpolator = LinearInterpolator()

            filterNameFadeInAnimation = animator

            filterNameFadeInAnimation?.start()
        }
    }

    /**
     * Both fields are null until startFilterNameAnimation has run, so the safe calls make this a
     * no-op before then. Cancelling leaves alpha and position wherever the animators stopped.
     */
    fun cancelFilterNameAnimation() {

        filterNameFadeOutAnimation?.cancel()

        filterNameFadeInAnimation?.cancel()


    }
}

/*
 * Draws a pulsing stack of full-size circle views, each scaling and fading in a loop, staggered so
 * they follow one another. rebuildCircles creates the children, startAnimation gives each one an
 * AnimatorSet recorded in animatorSetList, and stopAnimation cancels and empties that list.
 * Whether the list is empty serves as the running flag for the circleCount setter and for detach
 * and reattach. Set the from/to fields and duration before startAnimation, since running animators
 * keep the values they were built with.
 */
package quavarix.android.framework.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout

import quavarix.android.framework.R

open class SuperWaterView : RelativeLayout {

    var mToAlpha = 0.0f
    var mAlpha = 0.7f

    var mToScaleX = 1f
    var mScaleX = 1f

    var mToScaleY = 1f
    var mScaleY = 1f

    var duration = 4000L
    var animatorSetList: MutableList<AnimatorSet> = mutableListOf()

    private var resumeOnAttach = false

    /**
     * Changing this after construction only affects circles created by a later rebuildCircles.
     */
    var bgRes = R.drawable.shape_circle_red_bg

    var circleCount = 2
        set(value) {
            // Assigning even the same count rebuilds the circles. If animations were running, they
            // are stopped first so no animator is left on a removed child, then restarted on the
            // new children.
            field = value
            val started = animatorSetList.isNotEmpty()
            if (started)
                stopAnimation()
            rebuildCircles()
            if (started)
                startAnimation()
        }

    constructor(context: Context?) : super(context) {
        initAttributes(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initAttributes(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttributes(context, attrs)
    }

    fun initAttributes(context: Context?, attrs: AttributeSet? = null) {
        // init attributes with attrs
        val ta = context?.obtainStyledAttributes(attrs, R.styleable.SuperWaterView)
        // The current bgRes stays when the attribute is absent or the context is null.
        bgRes = ta?.getResourceId(R.styleable.SuperWaterView_waterViewBackground, bgRes) ?: bgRes
        rebuildCircles()
        ta?.recycle()
    }

    fun rebuildCircles() {
        removeAllViews()
        (0 until circleCount).forEach {
            val child = View(context)
            val layoutParams = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            child.layoutParams = layoutParams
            child.setBackgroundResource(bgRes)
            // Circles start fully transparent, so each stays hidden until its delayed animator
            // begins.
            child.alpha = 0f
            addView(child)
        }
    }

    fun startAnimation() {
        // The work runs later on the UI thread, and the clearing happens inside that block. Two
        // quick calls therefore leave only the last batch running.
        post {
            animatorSetList.removeAll {
                it.cancel()
                true
            }
            val childCount = childCount
            (0 until childCount).forEach {
                val view = getChildAt(it)
                val animatorSet = AnimatorSet()
                //设置动画的属性
                animatorSet.duration = duration
                // This spaces the start delays evenly over one duration. With 4000ms and 2
                // circles, the delays are 0 and 2000ms. With no children the loop never runs, so
                // there is no division by zero.
                animatorSet.startDelay = it * (duration / getChildCount())
                animatorSet.interpolator = LinearInterpolator()
                val animatorX = ObjectAnimator.ofFloat(view, View.SCALE_X, *floatArrayOf(mScaleX, mToScaleX))
                // The repeat count is set on each animator rather than the set. 10000 repeats of
                // 4000ms loop for about 11 hours.
                animatorX.repeatCount = 10000
                val animatorY = ObjectAnimator.ofFloat(view, View.SCALE_Y, *floatArrayOf(mScaleY, mToScaleY))
                animatorY.repeatCount = 10000
                // With the defaults, scale goes from 1 to 1, so the circles only fade from 0.7 to
                // 0 unless the to-scale fields are changed.
                val alpha = ObjectAnimator.ofFloat(view, View.ALPHA, *floatArrayOf(mAlpha, mToAlpha))
                alpha.repeatCount = 10000
                //设置组合动画，同一时间内放大和透明度变化
                animatorSet.play(animatorX).with(animatorY).with(alpha)
                animatorSet.start()
                animatorSetList.add(animatorSet)
            }
        }
    }

    fun stopAnimation() {
        animatorSetList.removeAll {
            it.cancel()
            true
        }
    }

    override fun setVisibility(visibility: Int) {
        // Re-setting the current visibility passes through without restarting or stopping the
        // animation.
        if (getVisibility() == visibility) {
            super.setVisibility(visibility)
            return
        }
        super.setVisibility(visibility)
        when (visibility) {
            View.VISIBLE -> startAnimation()
            View.GONE, View.INVISIBLE -> stopAnimation()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (resumeOnAttach) {
            resumeOnAttach = false
            startAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        // Recording whether animations were running must come before stopAnimation, which empties
        // the list. onAttachedToWindow uses this flag to restart them.
        resumeOnAttach = animatorSetList.isNotEmpty()
        stopAnimation()
        super.onDetachedFromWindow()
    }

}

/*
 * Animates a FrameLayout in and out over 200 ms, either fading alpha between 0 and 1 or sliding Y
 * between the screen bottom and a resting position above the navigation bar. The view becomes
 * VISIBLE when a show animation starts and GONE only when a hide animation ends, so isShowing
 * reflects visibility rather than animation progress. Subclasses override executeCloseLayoutEvent
 * to react when thisLayoutIsClosed finds the layout open.
 */
package com.brimetia.live.liveshow.ui.publisher.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.Property
import android.view.View
import android.widget.FrameLayout
import quavarix.android.framework.extension.Size
import quavarix.android.framework.extension.getNavigationBarHeight
import quavarix.android.framework.extension.getScreenHeight
import quavarix.android.framework.extension.getScreenWidth

/**
 * 通过 alpha 与 y 等属性设置显示和隐藏的动画效果布局
 */
open class CustomAnimationLayout : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * 显示布局
     */
    fun showLayout(property: Property<View, Float>) {
        val mShowFloat: FloatArray = when (property) {
            ALPHA ->
                floatArrayOf(0f, 1f)
            // Starts at the screen height, just off the bottom edge, and rises to getTargetY,
            // which measures the view first.
            Y ->
                floatArrayOf(Size.getScreenHeight().toFloat(), getTargetY())
            else -> floatArrayOf(0f, 0f)
        }
        val mShowAnimator = ObjectAnimator.ofFloat(this, property, *mShowFloat)
        mShowAnimator.duration = 200
        mShowAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                visibility = View.VISIBLE
            }
        })
        mShowAnimator.start()
    }

    /**
     * 隐藏布局
     */
    fun hideLayout(property: Property<View, Float>) {
        val mHideFloat: FloatArray = if (property == ALPHA) {
            floatArrayOf(1f,0f)
        } else if (property == Y) {
            floatArrayOf(getTargetY(), Size.getScreenHeight().toFloat())
        } else {
            floatArrayOf(0f,0f)
        }
        val mHideAnimator = ObjectAnimator.ofFloat(this, property, *mHideFloat)
        mHideAnimator.duration = 200
        mHideAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                visibility = View.GONE
            }
        })
        mHideAnimator.start()
    }

    val isShowing: Boolean
        get() = visibility == View.VISIBLE

    /**
     * Returns true only when the layout is already hidden; when it is showing, it runs the
     * subclass close hook and returns false.
     */
    fun thisLayoutIsClosed() :Boolean {
        return if (isShowing) {
           executeCloseLayoutEvent()
            false
        } else {
            true
        }
    }

    /**
     * Measures with AT_MOST screen bounds so measuredHeight is valid even before layout, e.g.
     * screen 2000, view 600 and navigation bar 100 give Y = 1300, which puts the bottom edge on
     * top of the navigation bar.
     */
    private fun getTargetY(): Float {
        measure(View.MeasureSpec.makeMeasureSpec(getScreenWidth(context), View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(getScreenHeight(context),View.MeasureSpec.AT_MOST))
        return (Size.getScreenHeight() - measuredHeight - getNavigationBarHeight(context)).toFloat()
    }

    /**
     * Empty by default, so thisLayoutIsClosed hides nothing unless a subclass supplies the close
     * behaviour.
     */
    open fun executeCloseLayoutEvent() {

    }
}

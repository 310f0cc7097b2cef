/*
 * Draws a row of page dots and keeps one highlighted as the current page changes. setPagerCount
 * rebuilds the dots inside an inner LinearLayout, and updateCurrentPager swaps dot images. With
 * more than maxNormalCount pages, a window from lowerIndex to upperIndex moves with the selection.
 * Whenever the window shifts, the inner layout's translationX is animated so the row slides.
 */
package com.brimetia.live.liveshow.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.brimetia.live.liveshow.R
import quavarix.android.framework.extension.dpToPx

class CustomIndicator : FrameLayout {
    private var indicatorLayout: LinearLayout? = null
    private var lastSelectedIndex = 0
    /**
     * lowerIndex and upperIndex are inclusive dot positions, three apart, and always shift
     * together by one.
     */
    private var lowerIndex = 0
    private val maxNormalCount = 4
    private var pagerCount = 0
    /**
     * Current leftward shift in pixels, updated by the running animator so a cancelled slide
     * resumes from where it stopped.
     */
    private var scrollAmount = 0
    private var upperIndex = 3
    private var scrollAnimator: ValueAnimator? = null
    private val selectedCircleRes = R.mipmap.selected_circle_bg
    private val unselectedCircleRes = R.mipmap.unselected_circle_bg
    private val unselectedSmallCircleRes = R.mipmap.unselected_small_circle_bg

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * pagerCount is still 0 here, so createIndicator returns at once; dots appear only after
     * setPagerCount.
     */
    init {
        initView()
    }

    private fun initView() {
        createIndicator()
    }

    private fun createIndicator() {
        if (pagerCount <= 1) {
            return
        }
        lastSelectedIndex = 0
        lowerIndex = 0
        upperIndex = 3
        scrollAmount = 0
        removeAllViews()
        var indicatorLayoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT
        if (pagerCount > maxNormalCount) {
            // Example: 4 * 2 - 1 = 7, giving 7 * dpToPx(context, 5) + dpToPx(context, 3).
            indicatorLayoutWidth = dpToPx(context, 5) * (maxNormalCount * 2 - 1) + dpToPx(context, 3)
        }
        // layoutParams is modified rather than created, so the view must already have layout
        // params before setPagerCount is called with more than one page.
        layoutParams.width = indicatorLayoutWidth

        indicatorLayout = LinearLayout(getContext())
        // Example: 3 pages give 3 * 2 = 6 times dpToPx(context, 5).
        val indicatorWidth = if (pagerCount > maxNormalCount) dpToPx(context, 90) else pagerCount * dpToPx(context, 5) * 2
        indicatorLayout?.layoutParams = LinearLayout.LayoutParams(indicatorWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
        indicatorLayout?.gravity = Gravity.CENTER_VERTICAL
        addView(indicatorLayout)
        // For 6 pages, dots 0 to 2 use the normal image with 0 selected, dots 3 and 4 are small,
        // and the last dot, 5, is normal.
        for (i in 0 until pagerCount) {
            if (i < maxNormalCount - 1) {
                if (i == 0) {
                    createCircleImage(selectedCircleRes)
                } else {
                    createCircleImage(unselectedCircleRes)
                }
            } else {
                if (i == pagerCount - 1) {
                    createCircleImage(unselectedCircleRes)
                } else {
                    createCircleImage(unselectedSmallCircleRes)
                }
            }
        }
    }

    private fun createCircleImage(imageRes: Int): ImageView {
        val imageView = ImageView(getContext())
        imageView.setImageResource(imageRes)
        val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.setMargins(dpToPx(context, 2.5f), 0, dpToPx(context, 2.5f), 0)
        imageView.layoutParams = params
        indicatorLayout?.addView(imageView)
        return imageView
    }

    fun setPagerCount(pagerCount: Int) {
        this.pagerCount = pagerCount
        createIndicator()
    }


    fun getPagerCount(): Int {
        return this.pagerCount
    }

    /**
     * Call this only after setPagerCount with more than one page, since the lookups cast children
     * of indicatorLayout. An index equal to the last selected one takes the rightward path.
     */
    fun updateCurrentPager(index: Int) {
        if (pagerCount > maxNormalCount) {
            if (lastSelectedIndex > index) {
                scrollToLeft(index)
            } else {
                scrollToRight(index)
            }
        } else {
            changeCircleImageRes(index)
        }
    }

    private fun changeCircleImageRes(index: Int) {
        // The old dot is reset before the new one is set, so passing the same index leaves that
        // dot selected.
        val lastSelectedImageView = indicatorLayout?.getChildAt(lastSelectedIndex) as ImageView
        lastSelectedImageView.setImageResource(unselectedCircleRes)
        val currentSelectedImageView = indicatorLayout?.getChildAt(index) as ImageView
        currentSelectedImageView.setImageResource(selectedCircleRes)
        lastSelectedIndex = index
    }

    private fun scrollToLeft(index: Int) {
        // Slides only when the selection lands on the window's left edge with room to its left.
        // Example: lower 2, upper 5 and index 2 give lower 1, upper 4, dot 4 small, and a slide
        // toward 8dp.
        if (index == lowerIndex && lowerIndex > 0) {
            upperIndex--
            lowerIndex--
            changeCircleImageRes(index)
            val imageView = indicatorLayout?.getChildAt(upperIndex) as ImageView
            imageView.setImageResource(unselectedSmallCircleRes)
            // Cancelling leaves scrollAmount at the last animated value, so the new animator
            // starts from the current position instead of jumping.
            scrollAnimator?.cancel()
            // The target is dpToPx(context, 8) per step of lowerIndex. For example, lowerIndex 2 gives
            // 2 * dpToPx(context, 8).
            val valueAnimator = ValueAnimator.ofInt(scrollAmount, dpToPx(context, 8) * lowerIndex)
            valueAnimator.apply {
                duration = DEFAULT_ANIM_DURATION
                interpolator = DEFAULT_INTERPOLATOR
                addUpdateListener {
                    scrollAmount = it.animatedValue as Int
                    indicatorLayout?.translationX = (-scrollAmount).toFloat()
                }
            }
            valueAnimator.start()
            scrollAnimator = valueAnimator
        } else {
            changeCircleImageRes(index)
        }
    }

    private fun scrollToRight(index: Int) {
        // Example with 6 pages: lower 0, upper 3 and index 3 give lower 1, upper 4, dot 1 small,
        // and translationX animated to minus 8dp.
        if (index == upperIndex && upperIndex < pagerCount - 1) {
            upperIndex++
            lowerIndex++
            changeCircleImageRes(index)
            val imageView = indicatorLayout?.getChildAt(lowerIndex) as ImageView
            imageView.setImageResource(unselectedSmallCircleRes)
            scrollAnimator?.cancel()
            val valueAnimator = ValueAnimator.ofInt(scrollAmount, dpToPx(context, 8) * lowerIndex)
            valueAnimator.apply {
                duration = DEFAULT_ANIM_DURATION
                interpolator = DEFAULT_INTERPOLATOR
                addUpdateListener {
                    scrollAmount = it.animatedValue as Int
                    indicatorLayout?.translationX = (-scrollAmount).toFloat()
                }
            }
            valueAnimator.start()
            scrollAnimator = valueAnimator
        } else {
            changeCircleImageRes(index)
        }
    }

    companion object {
        /**
         * One stateless linear interpolator is shared by every instance; each slide lasts 200 ms.
         */
        private val DEFAULT_INTERPOLATOR = LinearInterpolator()
        private const val DEFAULT_ANIM_DURATION = 200L
    }
}

/*
 * Builds the dots when pagerCount is set and colours them when currentPager is set. The count
 * setter rebuilds every dot and then reruns the position setter, so a position set before the
 * count is applied once the dots exist.
 */
package quavarix.android.framework.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import quavarix.android.framework.extension.dpToPx

/**
 * A row of dots, one per page, with the current page's dot highlighted.
 */
class PagerIndicatorLayout : LinearLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    var pagerCount: Int = 0
        @JvmName("pagerCountValue") set(value) {
            field = value
            removeAllViews()
            // 6dp square dots with half that as a margin on each side, so neighbouring dots sit
            // 6dp apart.
            val size = context.dpToPx(6)
            repeat(value) {
                addView(View(context), LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) })
            }
            // The self-assignment runs the setter again to colour the new dots.
            currentPager = currentPager
        }

    /**
     * A position outside the pages highlights no dot.
     */
    var currentPager: Int = 0
        @JvmName("currentPagerValue") set(value) {
            field = value
            for (index in 0 until childCount) {
                getChildAt(index).background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    // Opaque white for the current index, translucent white for the rest; each
                    // call gives every dot a new drawable.
                    setColor(if (index == value) 0xFFFFFFFF.toInt() else 0x66FFFFFF)
                }
            }
        }

    /**
     * The property setters are exposed to Java as pagerCountValue and currentPagerValue, which
     * leaves these names free.
     */
    fun setPagerCount(count: Int) {
        pagerCount = count
    }

    fun setCurrentPager(position: Int) {
        currentPager = position
    }
}

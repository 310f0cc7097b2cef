package com.brimetia.live.liveshow.ui.publisher.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import quavarix.android.framework.extension.dpToPx

/**
 * The seconds ruler over the trim strip. Inside a [blockWidth] margin on each side it spans
 * [defaultSecond] seconds; the strip under it scrolls by [scroll] steps, and [scaleSecond] is
 * the second at the ruler's start.
 */
class SlideScaleBoardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    /** The video's length in seconds. */
    var seconds: Int = 0
        set(value) {
            field = value
            invalidate()
        }
    var defaultSecond: Float = 15f
    val blockWidth: Float = dpToPx(context, 20).toFloat()
    private var scrolled = 0f
    private val tickPaint = Paint().apply { color = 0xFFFFFFFF.toInt(); strokeWidth = dpToPx(context, 1).toFloat() }

    /** Adds a scroll step (px) of the strip. */
    var scroll: Int = 0
        set(value) {
            field = value
            scrolled = (scrolled + value).coerceAtLeast(0f)
            invalidate()
        }

    val defaultSecondScaleBoardWidth: Float get() = (width - blockWidth * 2).coerceAtLeast(1f)

    private val pixelPerSecond: Float get() = defaultSecondScaleBoardWidth / defaultSecond

    val realScaleBoardWidth: Float get() = seconds * pixelPerSecond

    val scaleSecond: Float get() = scrolled / pixelPerSecond

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (second in 0..seconds) {
            val x = blockWidth + second * pixelPerSecond - scrolled
            if (x < 0 || x > width) continue
            canvas.drawLine(x, height * (if (second % 5 == 0) 0.3f else 0.6f), x, height.toFloat(), tickPaint)
        }
    }
}

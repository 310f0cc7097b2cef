/*
 * Draws a white 2 dp outline around its own bounds. The caller sizes it to a square of a given
 * side and makes it visible.
 */
package com.brimetia.live.liveshow.ui.publisher.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import quavarix.android.framework.extension.dpToPx

/**
 * The square frame over a video being trimmed for an avatar: the part inside it is kept.
 */
class TrimBoxLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private val boxPaint = Paint().apply {
        color = 0xFFFFFFFF.toInt()
        style = Paint.Style.STROKE
        strokeWidth = dpToPx(context, 2).toFloat()
    }

    fun setTrimBoxSize(size: Int) {
        // Assigning layoutParams back, rather than only editing its fields, is what makes the view
        // request a layout at the new size.
        layoutParams = layoutParams?.apply {
            width = size
            height = size
        }
        visibility = VISIBLE
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The stroke straddles the bounds, with half of its width inside the view and half
        // outside.
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), boxPaint)
    }
}

/*
 * Draws a rounded bar from startX to stopX over the full view height, filled with a horizontal
 * gradient between two fixed colours. Callers move the bar only through updateView, which stores
 * both ends and asks for a redraw.
 */
package com.brimetia.live.liveshow.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import quavarix.android.framework.extension.dpToPx

class DynamicLine : View {
    private var startX: Float = 0f
    private var stopX: Float = 0f

    /**
     * Built lazily on the first draw, so the gradient spans the width measured at that moment and
     * is not rebuilt if the view later changes size.
     */
    private val paint by lazy {
        Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            shader = LinearGradient(0f, 0f, measuredWidth.toFloat(), 0f, 0xFFFFC746.toInt(), 0xFFFC5252.toInt(), Shader.TileMode.CLAMP)
        }
    }

    private val rectF by lazy {
        RectF()
    }

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas?) {
        // Corners use a 2dp radius, and ends are taken as given, so startX greater than stopX is
        // not reordered here.
        rectF.set(startX, 0f, stopX, height.toFloat())
        canvas?.drawRoundRect(rectF, context.dpToPx(2).toFloat(), context.dpToPx(2).toFloat(), paint)
    }

    fun updateView(startX: Float, stopX: Float) {
        this.startX = startX
        this.stopX = stopX
        invalidate()
    }
}

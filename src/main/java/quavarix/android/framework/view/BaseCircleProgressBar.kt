/*
 * Draws the ring in onDraw as two arcs on one reused paint: a faint white full circle as the
 * track, then a red arc for the progress. Setting the progress stores it and invalidates, so the
 * view redraws.
 */
package quavarix.android.framework.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring that fills clockwise from the top with the progress, in percent.
 */
class BaseCircleProgressBar : View {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var progress = 0
    /**
     * 3dp, converted to pixels.
     */
    private val strokeWidth = 3 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@BaseCircleProgressBar.strokeWidth
    }
    private val rect = RectF()

    /**
     * Values outside 0..100 are clamped.
     */
    fun setBaseCircleProgress(percent: Int) {
        progress = percent.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val half = strokeWidth / 2
        // Inset by half the stroke so the line is not cut off at the edges; a view that is not
        // square gives an oval.
        rect.set(half, half, width - half, height - half)
        paint.color = 0x33FFFFFF
        canvas.drawArc(rect, 0f, 360f, false, paint)
        paint.color = 0xFFFF2626.toInt()
        // Starts at -90 degrees, the top; 25 percent sweeps 360 * 25 / 100 = 90 degrees, computed
        // in float.
        canvas.drawArc(rect, -90f, 360f * progress / 100, false, paint)
    }
}

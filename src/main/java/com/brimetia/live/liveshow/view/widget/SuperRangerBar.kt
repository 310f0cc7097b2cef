/*
 * Draws a track with a coloured span between two thumbs and maps touches to whole numbers within
 * the bounds. valueToX and xToValue convert linearly between a value and an x on the track, which
 * is inset by the thumb radius and padding so both thumbs fit at its ends. A down event picks the
 * nearer thumb, and each move rounds the finger's x to a value and moves only that thumb. Every
 * change reaches the listener through notifyValueChange, and the selection always keeps rangeMin
 * <= selectedMin <= selectedMax <= rangeMax.
 */
package com.brimetia.live.liveshow.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.brimetia.live.liveshow.R
import quavarix.android.framework.extension.dpToPx
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A range bar with two thumbs over whole numbers from the range's min to its max. initRange sets
 * the bounds, setRange the selection; dragging a thumb reports the selection on every step.
 */
class SuperRangerBar : View {

    /**
     * Callbacks of a drag; every one does nothing unless overridden.
     */
    open class OnMoveListenerAdapter {
        open fun touchStart() {}

        open fun touchend() {}

        /**
         * isMaxValue: only the max is chosen (the selection starts at the range's min); isMinValue: only
         * the min is chosen (it reaches the range's max).
         */
        open fun valueChange(min: Int, max: Int, isMaxValue: Boolean, isMinValue: Boolean) {}
    }

    private val baseLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val coverLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val thumbStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val lineRect = RectF()
    private var strokeWidth = dpToPx(context, 4).toFloat()
    private var lineRadius = dpToPx(context, 2).toFloat()
    private val thumbRadius = dpToPx(context, 12).toFloat()

    private var rangeMin = 0
    private var rangeMax = 100
    private var selectedMin = 0
    private var selectedMax = 100
    /**
     * true while the min thumb is dragged, false for the max thumb, null when no drag is under
     * way.
     */
    private var draggingMin: Boolean? = null
    private var listener: OnMoveListenerAdapter? = null

    constructor(context: Context) : super(context) {
        initAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttributes(attrs)
    }

    private fun initAttributes(attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.SuperRangerBar)
        // Read with getInt, so the attribute holds a plain number that is used as pixels when
        // drawing; without it, the field keeps its dpToPx default.
        strokeWidth = a.getInt(R.styleable.SuperRangerBar_strok_width, strokeWidth.toInt()).toFloat()
        lineRadius = a.getInt(R.styleable.SuperRangerBar_rectf_radius, lineRadius.toInt()).toFloat()
        coverLinePaint.color = a.getColor(R.styleable.SuperRangerBar_cover_line_color, 0xFFFFC746.toInt())
        baseLinePaint.color = a.getColor(R.styleable.SuperRangerBar_base_line_color, 0xFFDCDCDC.toInt())
        a.recycle()
        // The thumb ring takes the span's colour, however that colour was set.
        thumbStrokePaint.color = coverLinePaint.color
        thumbStrokePaint.strokeWidth = dpToPx(context, 1).toFloat()
    }

    fun setOnMoveListener(listener: OnMoveListenerAdapter?) {
        this.listener = listener
    }

    /** The bounds; a reversed pair is swapped. The selection is clamped into them. */
    fun initRange(min: Int, max: Int) {
        rangeMin = minOf(min, max)
        rangeMax = maxOf(min, max)
        // Going through setRange means the listener hears the clamped selection even when only the
        // bounds changed.
        setRange(selectedMin, selectedMax)
    }

    /** The selection, clamped into the bounds; listeners hear the new values. */
    fun setRange(min: Int, max: Int) {
        // With bounds 18 to 60, setRange(70, 10) orders the pair to 10 and 70, then clamps them to
        // 18 and 60.
        selectedMin = minOf(min, max).coerceIn(rangeMin, rangeMax)
        selectedMax = maxOf(min, max).coerceIn(rangeMin, rangeMax)
        notifyValueChange()
        invalidate()
    }

    private fun notifyValueChange() {
        // The two flags are true when the selection touches the lower and the upper bound
        // respectively.
        listener?.valueChange(selectedMin, selectedMax, selectedMin == rangeMin, selectedMax == rangeMax)
    }

    private fun trackLeft() = thumbRadius + paddingLeft

    private fun trackRight() = width - paddingRight - thumbRadius

    private fun valueToX(value: Int): Float {
        // With no span between the bounds, every value sits at the track's left end, and no
        // division by zero happens.
        val span = (rangeMax - rangeMin).takeIf { it > 0 } ?: return trackLeft()
        // A view 300 px wide with no padding and a 30 px thumb radius has a track from 30 to 270;
        // with bounds 0 to 100, value 25 maps to 30 + 240 * 25 / 100 = 90.
        return trackLeft() + (trackRight() - trackLeft()) * (value - rangeMin) / span
    }

    private fun xToValue(x: Float): Int {
        val length = trackRight() - trackLeft()
        if (length <= 0) return rangeMin
        // The inverse of valueToX, clamped to the track and rounded to the nearest whole value:
        // with the same numbers, x 90 gives 25, and any x left of 30 gives the minimum.
        val fraction = ((x - trackLeft()) / length).coerceIn(0f, 1f)
        return rangeMin + (fraction * (rangeMax - rangeMin)).roundToInt()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Tall enough for a full thumb plus vertical padding; the width is whatever the parent
        // offers.
        val wanted = (thumbRadius * 2).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(wanted, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = height / 2f
        lineRect.set(trackLeft(), centerY - strokeWidth / 2, trackRight(), centerY + strokeWidth / 2)
        canvas.drawRoundRect(lineRect, lineRadius, lineRadius, baseLinePaint)
        val minX = valueToX(selectedMin)
        val maxX = valueToX(selectedMax)
        lineRect.set(minX, centerY - strokeWidth / 2, maxX, centerY + strokeWidth / 2)
        canvas.drawRoundRect(lineRect, lineRadius, lineRadius, coverLinePaint)
        for (x in floatArrayOf(minX, maxX)) {
            // Both circles are inset by the ring width, so the stroked ring stays within
            // thumbRadius.
            canvas.drawCircle(x, centerY, thumbRadius - thumbStrokePaint.strokeWidth, thumbPaint)
            canvas.drawCircle(x, centerY, thumbRadius - thumbStrokePaint.strokeWidth, thumbStrokePaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val minDistance = abs(event.x - valueToX(selectedMin))
                val maxDistance = abs(event.x - valueToX(selectedMax))
                // On a tie the thumb that can still move toward the touch is taken.
                draggingMin = if (minDistance == maxDistance) event.x < valueToX(selectedMin) else minDistance < maxDistance
                // Keeps scrolling parents from taking the drag over until the finger lifts.
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.touchStart()
                // The chosen thumb jumps to the touched position at once, not only after the first
                // move.
                moveThumb(event.x)
            }
            MotionEvent.ACTION_MOVE -> moveThumb(event.x)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                draggingMin = null
                parent?.requestDisallowInterceptTouchEvent(false)
                listener?.touchend()
            }
        }
        return true
    }

    private fun moveThumb(x: Float) {
        val value = xToValue(x)
        when (draggingMin) {
            true -> if (value != selectedMin) {
                // A thumb cannot pass the other: dragging the min thumb beyond the max stops it at
                // the max, and the other way round.
                selectedMin = value.coerceAtMost(selectedMax)
                notifyValueChange()
                invalidate()
            }
            false -> if (value != selectedMax) {
                selectedMax = value.coerceAtLeast(selectedMin)
                notifyValueChange()
                invalidate()
            }
            null -> {}
        }
    }
}

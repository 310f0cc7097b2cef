package com.brimetia.live.liveshow.ui.publisher.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import quavarix.android.framework.extension.dpToPx

/**
 * The two handles over the trim strip. Positions are x values of the selection's edges, 0 at
 * the strip's start; each handle sits outside the selection, so the view is two handle widths
 * wider than the strip. Dragging a handle keeps the edges at least the minimum distance apart
 * and moves the play line with it; the listener hears each move and the end of the drag.
 */
class VideoTrimHandleLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    interface VideoTrimHandleLayoutListener {
        fun onMoved(trimInX: Int, trimOutX: Int, currentX: Int)
        fun endMove()
    }

    var videoTrimHandleLayoutListener: VideoTrimHandleLayoutListener? = null
    val handleWidth: Int = dpToPx(context, 14)
    var leftPosition: Int = 0
        private set
    var rightPosition: Int = 0
        private set
    private var positionLineX = 0
    private var minDistance = 0f
    private var draggingLeft: Boolean? = null
    private val handlePaint = Paint().apply { color = 0xFFFFD400.toInt() }
    private val linePaint = Paint().apply { color = 0xFFFFFFFF.toInt(); strokeWidth = dpToPx(context, 2).toFloat() }

    private val stripWidth: Int get() = width - handleWidth * 2

    fun setMinDistanceBetweenHandle(distance: Float) {
        minDistance = distance
    }

    fun setSelectedLayerPosition(left: Int, right: Int) {
        leftPosition = left
        rightPosition = right
        positionLineX = left
        invalidate()
    }

    fun setPositionLineX(x: Int) {
        positionLineX = x
        invalidate()
    }

    fun setPositionLineXInLeft() = setPositionLineX(leftPosition)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val h = height.toFloat()
        canvas.drawRect(leftPosition.toFloat(), 0f, (leftPosition + handleWidth).toFloat(), h, handlePaint)
        canvas.drawRect((rightPosition + handleWidth).toFloat(), 0f, (rightPosition + handleWidth * 2).toFloat(), h, handlePaint)
        val lineX = (positionLineX + handleWidth).toFloat()
        canvas.drawLine(lineX, 0f, lineX, h, linePaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x - handleWidth
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                draggingLeft = abs(x - leftPosition) <= abs(x - rightPosition)
            }
            MotionEvent.ACTION_MOVE -> {
                val left = draggingLeft ?: return false
                if (left) {
                    leftPosition = x.coerceIn(0f, rightPosition - minDistance).toInt()
                    positionLineX = leftPosition
                } else {
                    rightPosition = x.coerceIn(leftPosition + minDistance, stripWidth.toFloat()).toInt()
                    positionLineX = rightPosition
                }
                invalidate()
                videoTrimHandleLayoutListener?.onMoved(leftPosition, rightPosition, positionLineX)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                draggingLeft = null
                videoTrimHandleLayoutListener?.endMove()
            }
        }
        return true
    }
}

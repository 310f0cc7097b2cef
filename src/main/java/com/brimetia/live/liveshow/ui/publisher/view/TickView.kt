/*
 * Draws a yellow stroked check mark that grows with a percentage set by setTickViewProgress. Each
 * onDraw rebuilds the full path from the current width and height and measures it with
 * PathMeasure. It then copies the leading fraction of the length into pathDst and strokes that.
 */
package com.brimetia.live.liveshow.ui.publisher.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.util.AttributeSet
import android.view.View
import quavarix.android.framework.extension.dp

class TickView : View {

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private lateinit var tickPaint: Paint
    private var pathMeasure: PathMeasure? = null
    private var path: Path? = null
    private var pathDst: Path? = null
    private var progress = 0f

    private fun initView() {
        tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth = context.dp(5).toFloat()
            color = 0xFFFFC746.toInt()
            style = Paint.Style.STROKE
        }
        pathMeasure = PathMeasure()
        path = Path()
        pathDst = Path()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        pathDst?.reset()
        pathDst?.lineTo(0f, 0f)
        path?.reset()
        // Two strokes, each inset by 2dp or 3dp: from the left near mid-height down to a bottom
        // point half the height across, then up to the top-right corner.
        path?.moveTo(context.dp(2).toFloat(), height / 2f - context.dp(2))
        path?.lineTo(height / 2f + context.dp(2), height.toFloat() - context.dp(3))
        path?.lineTo(width.toFloat() - context.dp(2), context.dp(2).toFloat())
        pathMeasure?.setPath(path, false)
        // At progress 0.5 the first half of the total length is copied, possibly ending partway
        // along the longer stroke. getSegment clamps distances to the length, and progress 0
        // copies nothing.
        pathMeasure?.getSegment(0f, progress * (pathMeasure?.length ?: 0f), pathDst, true)

        pathDst?.let { canvas?.drawPath(it, tickPaint) }
    }

    fun setTickViewProgress(progress: Int) {
        // Percent to fraction: 100 draws the whole tick and 40 draws 0.4 of it.
        this.progress = progress / 100f
        invalidate()
    }

}

/*
 * Draws a horizontal recording-progress bar and reports timing to a listener. Finished clips
 * arrive as a list of cumulative end times through setAlreadyRecordVideoProgress. The clip being
 * recorded arrives as elapsed time through setBeingRecordVideoProgress, and getVideoTotalDuration
 * adds it to the last end time. onDraw maps times to x positions with timeConversionPoint, which
 * needs viewWidth from onMeasure and maxRecordTime. Each progress update may notify the listener,
 * then redraws.
 */
package com.brimetia.live.liveshow.ui.publisher.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import quavarix.android.framework.extension.dp
import quavarix.android.framework.util.withAlpha

class RecordProgressBar : View {

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private val minRecordTime = 3000L
    private var maxRecordTime = 15000L
    private var viewWidth = 0
    private var viewHeight = 0
    private var listener: RecordProgressBarListener? = null
    /**
     * Elapsed time of the clip in progress, added after the last finished clip; reset to 0
     * whenever a new clip list is set.
     */
    private var compoundDuration = 0L
    private var time = 0L
    /**
     * Cumulative end times in ms: each clip is drawn from the previous value to its own, so [4000,
     * 9000] means clips of 4 s and 5 s.
     */
    private var videoClipDurationList: List<Long>? = null
    private val minTimeSplitLineWidth = context.dp(4)
    private val splitLineWidth = context.dp(2)

    private lateinit var alreadyProgressPaint: Paint
    private lateinit var backgroundPaint: Paint
    private lateinit var progressingPaint: Paint
    private lateinit var splitLinePaint: Paint

    private fun initView() {
        alreadyProgressPaint = getPaint(0xFFFFC746.toInt())
        splitLinePaint = getPaint(Color.TRANSPARENT)
        backgroundPaint = getPaint(0xFFF7F7F7.toInt().withAlpha(0.3f))
        progressingPaint = getPaint(Color.WHITE)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        viewWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        viewHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(viewWidth, viewHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Until the total passes the 3000 ms minimum, a 4dp gap in the background marks where that
        // minimum falls; width 300 and max 15000 put it at x 60.
        if (getVideoTotalDuration() <= minRecordTime) {
            val offset = timeConversionPoint(minRecordTime)
            canvas.drawRect(0f, 0f, offset, measuredHeight.toFloat(), backgroundPaint)
            canvas.drawRect(offset + minTimeSplitLineWidth, 0f, viewWidth.toFloat(), measuredHeight.toFloat(), backgroundPaint)
        } else {
            canvas.drawRect(0f, 0f, viewWidth.toFloat(), measuredHeight.toFloat(), backgroundPaint)
        }

        var lastVideoRecordDuration = 0L
        videoClipDurationList?.forEach {
            val beginOffset = timeConversionPoint(lastVideoRecordDuration)
            canvas.drawRect(beginOffset, 0f, timeConversionPoint(it) - splitLineWidth, measuredHeight.toFloat(), alreadyProgressPaint)
            // splitLinePaint is transparent, so the last 2dp of each clip shows the background as
            // a separator.
            canvas.drawRect(timeConversionPoint(it) - splitLineWidth, 0f, timeConversionPoint(it), measuredHeight.toFloat(), splitLinePaint)
            lastVideoRecordDuration = it
        }
        // The white bar is the clip in progress, from the last finished end to the current total;
        // with no clips it starts at 0.
        canvas.drawRect(timeConversionPoint(lastVideoRecordDuration), 0f, timeConversionPoint(getVideoTotalDuration()), measuredHeight.toFloat(), progressingPaint)
    }

    /**
     * 设置视频录制时间
     */
    fun setMaxRecordTime(time: Long) {
        maxRecordTime = time
        invalidate()
    }

    /**
     * 视频录制完毕的监听
     */
    fun setRecordCompleteListener(listener: RecordProgressBarListener) {
        this.listener = listener
    }

    fun setAlreadyRecordVideoProgress(durationList: List<Long>?) {
        compoundDuration = 0L
        videoClipDurationList = durationList
        invalidate()
    }

    fun setBeingRecordVideoProgress(duration: Long) {
        compoundDuration = duration
        // Fires on every update at or past maxRecordTime, not just the first.
        if (getVideoTotalDuration() >= maxRecordTime) {
            listener?.recordCompleteListener()
        }
        // Integer division yields whole seconds, so the listener hears only second changes: 2999
        // ms gives 2, while 3000 ms gives 3 and fires.
        if (getVideoTotalDuration() / 1000 != time) {
            time = getVideoTotalDuration() / 1000
            listener?.recordTimeListener(time)
        }
        invalidate()
    }

    /**
     * 时间转换为进度条
     */
    private fun timeConversionPoint(time: Long): Float {
        // Linear ms-to-px map: with viewWidth 300 and maxRecordTime 15000, 9000 ms gives 180f. Int
        // times Long is a Long product.
        return (viewWidth * time).toFloat() / maxRecordTime
    }

    /**
     * Only the last element counts, since it is already the cumulative end of all finished clips;
     * a null or empty list adds 0.
     */
    private fun getVideoTotalDuration(): Long {
        var duration = 0L
        videoClipDurationList?.let {
            if (videoClipDurationList!!.isNotEmpty()) {
                duration += videoClipDurationList!!.last()
            }
        }

        duration += compoundDuration

        return duration
    }


    private fun getPaint(color: Int): Paint {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = color
        paint.isAntiAlias = true
        return paint
    }

    interface RecordProgressBarListener {
        fun recordCompleteListener()
        fun recordTimeListener(time: Long)
    }
}

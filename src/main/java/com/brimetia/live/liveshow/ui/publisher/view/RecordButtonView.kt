/*
 * Draws a round record button and turns touches into click, long-press and long-press-end
 * callbacks. onDraw paints a white inner circle, an optional square and an outer ring, and the
 * public properties and the take-photo style methods change their paints. A press posts a delayed
 * runnable. Releasing before 300 ms reports a click; otherwise the runnable reports a long press
 * and the release reports its end. Callers set isInAnimation to keep a press from turning into a
 * long press.
 */
package com.brimetia.live.liveshow.ui.publisher.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.min
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.util.withAlpha

class RecordButtonView : View, View.OnTouchListener {

    private var circleCenterX = 0

    private var circleCenterY = 0

    /**
     * This setter and the other paint setters, except the shadow one, only update the paint, so a
     * redraw needs a separate invalidate().
     */
    var insideCircleAlpha = 0xFF
        set(value) {
            field = value
            insideCirclePaint.alpha = value
        }

    var insideRectAlpha = 0
        set(value) {
            field = value
            insideRectPaint.alpha = value
        }

    var externalCircleColor = 0xFFFFC746.toInt()
        set(value) {
            field = value
            externalCirclePaint.color = value
        }

    var externalCircleRadius = context.dpToPx(36).toFloat()

    /**
     * The assigned value is passed as the colour of an 8 dp shadow around the ring, centred with
     * no offset, and then the view is redrawn.
     */
    var externalCircleShadowAlpha = 0
        set(value) {
            externalCirclePaint.setShadowLayer(context.dpToPx(8).toFloat(), 0f, 0f, value)
            invalidate()
        }

    var externalCircleWidth = context.dpToPx(8).toFloat()
        set(value) {
            field = value
            externalCirclePaint.strokeWidth = value
        }

    private lateinit var insideCirclePaint: Paint

    private lateinit var insideRectPaint: Paint

    private lateinit var externalCirclePaint: Paint

    private var recordButtonListener: RecordButtonListener? = null

    /** 用於記錄是否已經點擊過（是否觸發長按 */
    private var isClicked = false

    /** 用於記錄是否已經放開（是否觸發長按 */
    private var isDone = false

    /** 觸摸事件等待時間 */
    private val touchDelay: Long = 300

    /** 上次 touch 的時間 */
    private var touchDownTime: Long = 0

    /** 觸摸事件等待的runnable */
    private var longClickRunnable: LongClickRunnable? = null

    /** 是否正在執行動畫 */
    var isInAnimation = false


    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        insideCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = Color.WHITE
        }

        insideRectPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = 0xFFFFC746.toInt()
            this.alpha = 0
        }

        externalCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.strokeWidth = context.dpToPx(8).toFloat()
            this.color = 0xFFFFC746.toInt()
            this.setShadowLayer(context.dpToPx(8).toFloat(), 0f, 0f, 0)
            this.style = Paint.Style.STROKE
        }

        this.setOnTouchListener(this)
    }

    /**
     * Forces a square with the smaller offered side and keeps its centre for onDraw, e.g. 200 by
     * 150 px becomes 150 by 150 with the centre at (75, 75).
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var suggestWidthSize = MeasureSpec.getSize(widthMeasureSpec)
        var suggestHeightSize = MeasureSpec.getSize(heightMeasureSpec)

        val width = min(suggestWidthSize, suggestHeightSize)
        val height = width

        circleCenterX = width / 2
        circleCenterY = height / 2

        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Software rendering is needed for the ring's shadow layer, which hardware acceleration
        // does not draw on shapes on older Android versions.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null) // 取消硬體加速

        // 白色内圓
        canvas?.drawCircle(circleCenterX.toFloat(), circleCenterY.toFloat(), context.dpToPx(28).toFloat(), insideCirclePaint)

        // The square is 26 dp wide around the centre and appears only after a short click. Its
        // paint starts fully transparent, so it shows only once insideRectAlpha is raised.
        if (isClicked) {
            // 正在變換時會 clicked
            canvas?.drawRect(
                circleCenterX.toFloat() - context.dpToPx(13),
                circleCenterY.toFloat() - context.dpToPx(13),
                circleCenterX.toFloat() + context.dpToPx(13),
                circleCenterY.toFloat() + context.dpToPx(13),
                insideRectPaint
            )
        }

        // 外圓環
        canvas?.drawCircle(circleCenterX.toFloat(), circleCenterY.toFloat(), externalCircleRadius, externalCirclePaint)
    }


    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Without a listener the event is not consumed and passes on. With one, every event is
        // consumed, though only down, up and cancel are acted on.
        return if (recordButtonListener != null && event != null) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> onActionDown()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> onActionUp()
            }
            true
        } else {
            false
        }
    }

    /**
     * ACTION_DOWN 下按，開啟runnable，delay 300ms 看有沒有 up
     */
    private fun onActionDown(){
        if (recordButtonListener != null){
            if (longClickRunnable != null) {
                // Drops a runnable left by an earlier press so it cannot fire a long press during
                // this one.
                handler.removeCallbacks(longClickRunnable)
            }
            touchDownTime = System.currentTimeMillis()
            isDone = false
            longClickRunnable = LongClickRunnable()
            handler.postDelayed(longClickRunnable, touchDelay)
        }
    }

    /**
     * ACTION_UP, ACTION_CANCEL 放開
     * 等待 touchDelay 沒放開 -> 長按事件、反之 -> 點擊事件
     */
    private fun onActionUp() {
        // Setting isDone first stops a still-pending runnable from reporting a long press, since
        // the runnable itself is not removed. E.g. down at 1000 ms and up at 1200 ms gives 200 <
        // 300, a click. Up at 1500 ms gives the long-press end, which is reported even if
        // isInAnimation held back the long press.
        isDone = true
        if (System.currentTimeMillis() - touchDownTime < touchDelay) {
            isClicked = true
            recordButtonListener?.onClick()
        } else {
            // 執行長按結束事件
            recordButtonListener?.onLongClickFinish()
        }
    }


    fun setRecordButtonListener(listener: RecordButtonListener) {
        recordButtonListener = listener
    }

    fun startTakePhotoButtonStyle() {
        insideCirclePaint.color = Color.WHITE.withAlpha(0.5f)
        invalidate()
    }

    fun endTakePhotoButtonStyle() {
        insideCirclePaint.color = Color.WHITE
        invalidate()
    }


    interface RecordButtonListener {
        fun onClick()
        fun onLongClick()
        fun onLongClickFinish()
    }

    /**
     * 點擊後長按過了 delay 時間
     */
    private inner class LongClickRunnable : Runnable {

        override fun run() {
            // Fires only if the finger is still down and no animation is running. Clearing
            // isClicked hides the square drawn after an earlier click.
            if (!isDone && !isInAnimation) {
                if (recordButtonListener != null) {
                    isClicked = false
                    recordButtonListener?.onLongClick()
                }
            }
        }
    }
}

/*
 * Shows a countdown as a large number in the centre and a white arc that empties once per second.
 * startCountDownAnimator runs two linear animators at once. One steps the number from the given
 * count to 0 over that many seconds and fires the end callback. The other sweeps the arc and
 * triggers every redraw. cancelCountDownAnimator stops both without firing the callback, and
 * isExecuting tracks whether a countdown is running between these calls.
 */
package com.brimetia.live.liveshow.ui.publisher.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import quavarix.android.framework.extension.dpToPx

class RecordCountDownView: View {

    private lateinit var progressPaint: Paint

    private lateinit var textPaint: Paint

    private var sweepAngle = 0f

    private lateinit var ovalRectF: RectF

    private lateinit var textRect: Rect

    private var countDownText = ""

    private var progressAnimator: ValueAnimator? = null
    private var countDownTextAnimator: ValueAnimator? = null

    private var isExecuting = false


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
        progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.strokeWidth = context.dpToPx(20).toFloat()
            this.color = Color.WHITE
            this.style = Paint.Style.STROKE
            this.strokeCap = Paint.Cap.ROUND
        }
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.textSize = context.dpToPx(150).toFloat()
            this.color = Color.WHITE
            this.style = Paint.Style.FILL
        }
        textRect = Rect()
        // The height of the digit 0 is measured once and used to centre every countdown number
        // vertically.
        textPaint.getTextBounds("0", 0, 1, textRect)

        // A fixed 240 dp circle inset by 10 dp, so with the 20 dp stroke centred on its edge the
        // ring needs a view of at least 260 dp.
        ovalRectF = RectF(
            context.dpToPx(10).toFloat(),
            context.dpToPx(10).toFloat(),
            context.dpToPx(250).toFloat(),
            context.dpToPx(250).toFloat()
        )
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // Starts at the top, 270 degrees, and the negative sweep draws counter-clockwise.
        // sweepAngle runs from 360 to 0, so the ring shrinks.
        canvas?.drawArc(
            ovalRectF,
            270f,
            -sweepAngle,
            false,
            progressPaint
        )

        // The text is centred horizontally by its measured width and placed vertically by half the
        // digit height below the middle, as the baseline.
        canvas?.drawText(
            countDownText,
            measuredWidth / 2 - (textPaint.measureText(countDownText) / 2),
            measuredHeight / 2 + (textRect.height() / 2).toFloat(),
            textPaint
        )
    }

    fun startCountDownAnimator(totalCountDown: Int, countDownEndAction: (() -> Unit)? = null) {
        isExecuting = true

        countDownTextAnimator = ValueAnimator.ofInt(totalCountDown, 0).apply {
            // E.g. a count of 3 lasts 3000 ms.
            this.duration = totalCountDown * 1000.toLong()
            this.interpolator = LinearInterpolator()
            // Only stores the text; the arc animator's invalidate calls make it appear.
            this.addUpdateListener {
                countDownText = (it.animatedValue as Int).toString()
            }
            this.addListener(object : AnimatorListenerAdapter(){
                override fun onAnimationEnd(animation: Animator?) {
                    isExecuting = false
                    countDownEndAction?.invoke()
                }
            })
        }
        countDownTextAnimator?.start()

        progressAnimator = ValueAnimator.ofFloat(360f, 0f).apply {
            this.duration = 1000
            this.interpolator = LinearInterpolator()
            // A repeatCount of N gives N + 1 one-second sweeps, so N - 1 gives one sweep per second.
            this.repeatCount = (totalCountDown - 1).coerceAtLeast(0)
            this.repeatMode = ValueAnimator.RESTART
            this.addUpdateListener {
                sweepAngle = it.animatedValue as Float
                invalidate()
            }
        }
        progressAnimator?.start()
    }

    fun cancelCountDownAnimator() {
        isExecuting = false

        progressAnimator?.cancel()

        // Android calls onAnimationEnd on cancel, so the listeners are removed first to keep the
        // end callback from running.
        countDownTextAnimator?.removeAllListeners()
        countDownTextAnimator?.cancel()
    }

    fun countDownAnimationIsExecuting(): Boolean {
        return isExecuting
    }



}

/*
 * Turns touches into a pattern over nine points in a square grid. onSizeChanged places the centres
 * and radius from the view size, and track adds a point when the finger comes near one. onDraw
 * joins the chosen points in order, with a trailing segment to the finger. On release the listener
 * gets the pattern, which stays drawn until clearDrowed or the next touch.
 */
package com.brimetia.live.liveshow.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.hypot
import kotlin.math.min

/**
 * A 3 x 3 gesture lock. The points are numbered 1 to 9, row by row; a drawn pattern is handed to
 * the listener as the numbers it passed through, in order, e.g. "1235".
 */
class LockView : View {

    interface LockViewListener {
        /** A finger went down: a new pattern starts. */
        fun startCreateGestureLock()

        /** The finger left the screen after passing at least one point. */
        fun finish(passwords: String?)
    }

    private val normalColor = Color.parseColor("#DCDCDC")
    private val selectedColor = Color.parseColor("#FFC746")
    private val errorColor = Color.parseColor("#FF2626")

    private val pointPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    /**
     * Pixel centre (x, y) of each point, indexed 0 to 8 row by row and filled in onSizeChanged.
     */
    private val centers = Array(9) { FloatArray(2) }
    private var radius = 0f
    /**
     * Point indices in the order the finger passed them; track never adds an index twice.
     */
    private val selected = mutableListOf<Int>()
    /**
     * Finger position for the trailing segment; -1 means no finger, and onDraw then skips the
     * segment.
     */
    private var fingerX = -1f
    private var fingerY = -1f
    private var errorState = false
    private var enable = true
    private var listener: LockViewListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setLockViewListener(listener: LockViewListener?) {
        this.listener = listener
    }

    /** While disabled the view ignores touches, e.g. while an error is shown. */
    fun setEnable(enable: Boolean) {
        this.enable = enable
    }

    /** Shows the current pattern in the error colour until it is cleared. */
    fun changeToErrorState() {
        errorState = true
        invalidate()
    }

    /** Clears the drawn pattern and the error state. */
    fun clearDrowed() {
        selected.clear()
        errorState = false
        fingerX = -1f
        fingerY = -1f
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Squares the view on its smaller side; if one side measures 0, the larger one is used
        // instead.
        val size = min(measuredWidth, measuredHeight).takeIf { it > 0 } ?: maxOf(measuredWidth, measuredHeight)
        setMeasuredDimension(size, size)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // For a 300 px view: cell 100, radius about 16.7, stroke about 5.6, and centres at 50, 150
        // and 250 on each axis.
        val cell = min(w, h) / 3f
        radius = cell / 6f
        linePaint.strokeWidth = radius / 3f
        for (index in 0 until 9) {
            centers[index][0] = cell * (index % 3) + cell / 2f
            centers[index][1] = cell * (index / 3) + cell / 2f
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val activeColor = if (errorState) errorColor else selectedColor
        linePaint.color = activeColor
        // Segments are drawn before the circles, so each point covers the ends of its lines.
        for (i in 1 until selected.size) {
            val from = centers[selected[i - 1]]
            val to = centers[selected[i]]
            canvas.drawLine(from[0], from[1], to[0], to[1], linePaint)
        }
        if (selected.isNotEmpty() && fingerX >= 0) {
            val last = centers[selected.last()]
            canvas.drawLine(last[0], last[1], fingerX, fingerY, linePaint)
        }
        for (index in 0 until 9) {
            pointPaint.color = if (selected.contains(index)) activeColor else normalColor
            canvas.drawCircle(centers[index][0], centers[index][1], radius, pointPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false while disabled means the view does not take the gesture, so its later
        // events do not arrive here either.
        if (!enable) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Each new touch wipes the previous pattern and any error colour before tracking
                // starts.
                clearDrowed()
                listener?.startCreateGestureLock()
                track(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> track(event.x, event.y)
            MotionEvent.ACTION_UP -> {
                fingerX = -1f
                fingerY = -1f
                invalidate()
                if (selected.isNotEmpty()) {
                    // Indices 0 to 8 become digits 1 to 9: selected [0, 1, 2, 4] gives "1235".
                    listener?.finish(selected.joinToString("") { (it + 1).toString() })
                }
            }
            MotionEvent.ACTION_CANCEL -> clearDrowed()
        }
        return true
    }

    private fun track(x: Float, y: Float) {
        fingerX = x
        fingerY = y
        for (index in 0 until 9) {
            // A point counts as hit within twice its radius of the finger. Only the first unchosen
            // point hit is added, so each event adds at most one point.
            if (!selected.contains(index) && hypot(x - centers[index][0], y - centers[index][1]) <= radius * 2) {
                selected.add(index)
                break
            }
        }
        invalidate()
    }
}

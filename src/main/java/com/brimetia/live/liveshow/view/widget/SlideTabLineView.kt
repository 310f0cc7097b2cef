/*
 * Draws one filled bar that marks the selected tab beneath a tab row. The view's width is split
 * into blankCount equal cells with blankInterval gaps between them, and the bar is exactly one
 * cell wide and as tall as the view. Callers move the bar by calling slide with a page index and
 * an offset. That call stores the bar's left edge in xPoint, and onDraw reads it back.
 */
package com.brimetia.live.liveshow.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.brimetia.live.liveshow.R

/**
 *  ******************************************
 *  类功能：底部展示横条
 *  ******************************************
 */
class SlideTabLineView : View {
    /**
     * 每个小单元之间空格的宽度
     */
    var blankInterval : Float = 0f
    /**
     * 小block的总数
     */
    var blankCount = 0
        set(value) {
            // Storing the count changes the cell width that onDraw computes, so the view redraws
            // straight away.
            field = value
            invalidate()
        }
    val linePaint by lazy { Paint() }
    /**
     * 显示条的x坐标
     */
    var xPoint : Float = 0f
    //每个小单元（显示条）的宽度
    private val subViewWidth get() = (width - blankInterval * (blankCount - 1)) / blankCount
    /**
     * Height is read only once, on first access, so the bar keeps that height even if the view is
     * later resized.
     */
    val strokeWidth by lazy { height.toFloat() }
    var scale : Float = 0f
    constructor(context : Context?) : super(context)
    constructor(context : Context?, attrs : AttributeSet?) : super(context, attrs) {
        initAttr(attrs)
    }

    constructor(context : Context?, attrs : AttributeSet?, defStyleAttr : Int) : super(context, attrs, defStyleAttr) {
        initAttr(attrs)
    }


    /**
     * 初始化属性
     */
    fun initAttr(attrs : AttributeSet?) {
        // The styled attributes are recycled once the gap, the count and the color (blue by
        // default) have been read.
        context?.obtainStyledAttributes(attrs, R.styleable.SlideTabLineView).let {
            blankInterval = it?.getDimension(R.styleable.SlideTabLineView_blankInterval, 0f) ?: 0f
            blankCount = it?.getInteger(R.styleable.SlideTabLineView_blankCount, 0) ?: 0
            linePaint.color = it?.getColor(R.styleable.SlideTabLineView_lineColor, Color.BLUE) ?: Color.BLUE
            it?.recycle()
        }
    }

    override fun onDraw(canvas : Canvas?) {
        super.onDraw(canvas)
        canvas?.drawRect(xPoint, 0f, xPoint + subViewWidth, strokeWidth, linePaint)
    }

    fun slide(progress : Float, position : Int) {
        // Offsets within 0.01 of either end snap to exactly 0 or 1, so the bar rests flush on a
        // cell when a swipe settles.
        scale = if (progress < 0.01f) 0f else if (progress > 0.99f) 1f else progress
        // For example, width 300, gap 10 and count 3 give a cell of 93.33. Position 1 with
        // progress 0.5 then gives 1.5 × 103.33 = 155.
        xPoint = (scale + position) * (blankInterval + subViewWidth)
        invalidate()
    }

    fun setLineColor(color : Int) {
        linePaint.color = color
        invalidate()
    }


}

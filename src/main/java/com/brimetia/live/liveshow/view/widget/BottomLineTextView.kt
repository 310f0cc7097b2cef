/*
 * Draws a tab title whose text colour and underline follow isChecked. Each of the three properties
 * stores its value and then calls refreshState, which picks the text colour and requests a redraw.
 * onDraw then adds the underline only while checked, in checkedColor and as wide as the measured
 * text.
 */
package com.brimetia.live.liveshow.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import quavarix.android.framework.extension.dpToPx

/**
 * A tab title: checked it shows checkedColor text with a line of that colour under the text,
 * unchecked it shows uncheckedColor text and no line.
 */
class BottomLineTextView : AppCompatTextView {

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    var checkedColor: Int = Color.BLACK
        set(value) {
            field = value
            refreshState()
        }

    var uncheckedColor: Int = Color.GRAY
        set(value) {
            field = value
            refreshState()
        }

    var isChecked: Boolean = false
        set(value) {
            field = value
            refreshState()
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Property initialisers write the fields without running the setters, so this call applies the
     * default colours once.
     */
    init {
        refreshState()
    }

    private fun refreshState() {
        setTextColor(if (isChecked) checkedColor else uncheckedColor)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!isChecked) return
        val lineHeight = dpToPx(context, 2).toFloat()
        val textWidth = paint.measureText(text?.toString() ?: "")
        // The line is centred on the view, not on the text's gravity: a 200 px wide view with 80
        // px of text gets a line from 60 to 140, flush with the bottom edge.
        val left = (width - textWidth) / 2
        linePaint.color = checkedColor
        canvas.drawRect(left, height - lineHeight, left + textWidth, height.toFloat(), linePaint)
    }
}

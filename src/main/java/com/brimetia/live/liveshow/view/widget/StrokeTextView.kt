/*
 * Draws an outline copy of the text first, with a black drop shadow, and then lets the normal text
 * draw over it.
 */
package com.brimetia.live.liveshow.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.brimetia.live.liveshow.R

class StrokeTextView : AppCompatTextView {
    constructor(context : Context) : super(context) {
        init(null)
    }

    constructor(context : Context, attrs : AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context : Context, attrs : AttributeSet?, defStyleAttr : Int) : super(context, attrs, defStyleAttr) {
        init(attrs, defStyleAttr)
    }

    lateinit var strokePain : Paint

    fun init(attrs : AttributeSet?, defStyleAttr : Int = 0) {
        strokePain = Paint()
        // The shadow has radius 4, is offset 4 px right and down, and is only set when the styled
        // attributes are obtained.
        context?.obtainStyledAttributes(attrs, R.styleable.StrokeTextView, defStyleAttr, 0)?.let {
            strokePain.setShadowLayer(4f, 4f, 4f, Color.BLACK)
            it.recycle()
        }
    }


    override fun onDraw(canvas : Canvas) {

        // The stroke paint copies the text paint on every draw, so the outline matches the current
        // size, typeface, flags and alpha.
        strokePain.textSize = paint.textSize
        strokePain.typeface = paint.typeface
        strokePain.flags = paint.flags
        strokePain.alpha = paint.alpha
        strokePain.style = Paint.Style.STROKE
        // The outline is centred horizontally: width 200 and text width 80 give x = 60. It is
        // drawn before super, so the fill lands on top.
        canvas.drawText(text.toString(), ((this.width - strokePain.measureText(this.text.toString())) / 2), this.baseline.toFloat(), strokePain);//描边画笔
        super.onDraw(canvas);
    }
}

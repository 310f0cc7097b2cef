/*
 * Builds a bold, centered text button from custom styled attributes (text, color, integer text
 * size, background color or drawable) and gives it a fixed elevation. Measurement ignores content
 * size unless the parent passes an exact size, otherwise falling back to a default width and
 * height.
 */
package quavarix.android.framework.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import quavarix.android.framework.R
import quavarix.android.framework.extension.dp2px

class BaseButton : AppCompatTextView {
        /**
         * Used whenever a dimension is not EXACTLY specified, so wrap_content buttons always get
         * this size whatever their text.
         */
        private val defaultWidth = context.dp2px(72)
        private val defaultHeight = context.dp2px(32)

    constructor(context: Context) : super(context) {
        applyAttributes(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        applyAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        applyAttributes(context, attrs)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.BaseButton)
        val tempString: Int =
            typedArray.getResourceId(R.styleable.BaseButton_buttonText, 0)
        // A missing buttonText resolves to id 0 and gives empty text instead of a resource lookup.
        text = if (tempString == 0) "" else context.getString(tempString)
        setTextColor(
            typedArray.getColor(
                R.styleable.BaseButton_buttonTextColor,
                0xFF404040.toInt()
            )
        )
        // Read as a plain integer and passed to setTextSize(float), which takes sp units; defaults
        // to 14.
        textSize = typedArray.getInteger(R.styleable.BaseButton_buttonTextSize, 14).toFloat()

        val tempBackgroundColor =
            typedArray.getColor(R.styleable.BaseButton_buttonBackgroundColor, 0)
        if (tempBackgroundColor != 0) {
            setBackgroundColor(tempBackgroundColor)
        }
        // Applied after the color, so a given buttonBackgroundResource replaces a color set above;
        // with neither attribute the default drawable is used.
        if (tempBackgroundColor == 0 || typedArray.hasValue(R.styleable.BaseButton_buttonBackgroundResource)) {
            setBackgroundResource(
                typedArray.getResourceId(
                    R.styleable.BaseButton_buttonBackgroundResource,
                    R.drawable.shape_yellow_gradient_bg_twelve_corners
                )
            )
        }
        typedArray.recycle()
        gravity = Gravity.CENTER
        paint.isFakeBoldText = true
        ViewCompat.setElevation(this, context.dp2px(4).toFloat())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super still runs so TextView lays out its text, but its measured size is then replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val heightSize = resolveDefaultSize(defaultHeight, heightMeasureSpec)
        val widthSize = resolveDefaultSize(defaultWidth, widthMeasureSpec)
        setMeasuredDimension(widthSize, heightSize)
    }

    private fun resolveDefaultSize(size: Int, measureSpec: Int): Int {
        var result = size
        val specSize = View.MeasureSpec.getSize(measureSpec)
        val specMode = View.MeasureSpec.getMode(measureSpec)
        when (specMode) {
            View.MeasureSpec.UNSPECIFIED -> result = size
            // AT_MOST returns the default even when it exceeds the bound, so AT_MOST 50px with a
            // larger default still reports the default.
            View.MeasureSpec.AT_MOST -> result = size
            View.MeasureSpec.EXACTLY -> result = specSize
        }
        return result
    }
}

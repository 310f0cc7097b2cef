/*
 * Clips the drawing of its children to a rounded rectangle the size of the view, with a separate
 * radius for each corner. The radius setters store the four values and invalidate, and
 * dispatchDraw rebuilds the path from them on every draw, so the clip follows any change of size.
 */
package quavarix.android.framework.view.roundCornerLayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A FrameLayout whose children are clipped to corners of the given radii, in pixels.
 */
open class RoundedFrameLayout : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var topLeft = 0f
    private var topRight = 0f
    private var bottomRight = 0f
    private var bottomLeft = 0f
    private val path = Path()
    private val rect = RectF()

    /**
     * One radius rounds every corner alike; no radius gives square corners again.
     */
    fun setCornerRadius(topLeft: Number = 0, topRight: Number = topLeft, bottomRight: Number = topLeft, bottomLeft: Number = topLeft) {
        this.topLeft = topLeft.toFloat()
        this.topRight = topRight.toFloat()
        this.bottomRight = bottomRight.toFloat()
        this.bottomLeft = bottomLeft.toFloat()
        invalidate()
    }

    /**
     * Each single-corner setter passes the other three current radii back in, since the defaults
     * of setCornerRadius would otherwise copy the new radius onto them.
     */
    fun setTopLeftRadius(radius: Number) = setCornerRadius(radius, topRight, bottomRight, bottomLeft)

    fun setTopRightRadius(radius: Number) = setCornerRadius(topLeft, radius, bottomRight, bottomLeft)

    fun setBottomRightRadius(radius: Number) = setCornerRadius(topLeft, topRight, radius, bottomLeft)

    fun setBottomLeftRadius(radius: Number) = setCornerRadius(topLeft, topRight, bottomRight, radius)

    override fun dispatchDraw(canvas: Canvas) {
        // With all four radii at zero the children draw with no path and no clip.
        if (topLeft + topRight + bottomRight + bottomLeft == 0f) {
            super.dispatchDraw(canvas)
            return
        }
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        path.reset()
        // addRoundRect takes x and y radius pairs clockwise from the top left, so each corner's
        // radius is given twice to make circular corners.
        path.addRoundRect(rect, floatArrayOf(topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft), Path.Direction.CW)
        // Saving before the clip and restoring to that count afterwards keeps the clip from
        // reaching anything the canvas draws after the children.
        val save = canvas.save()
        canvas.clipPath(path)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(save)
    }
}

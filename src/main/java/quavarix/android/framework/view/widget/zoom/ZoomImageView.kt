package quavarix.android.framework.view.widget.zoom

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view the user can pinch to zoom, drag and fling while zoomed in, and double tap to
 * zoom in or back. The image starts fitted into the view and centred.
 */
class ZoomImageView : AppCompatImageView {

    /**
     * What a pinch leaves when it ends below the fitted size: OriginStyle springs back to the fitted
     * size, RecentStyle keeps the recent scale, centred.
     */
    enum class ScaleEndType { OriginStyle, RecentStyle }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var scaleEndType = ScaleEndType.OriginStyle
    private var minScale = 1f
    private val maxScale = 4f
    private val outerMatrix = Matrix()
    private var shownDrawable: Drawable? = null
    private var singleClick: (() -> Unit)? = null
    private var animator: ValueAnimator? = null

    init {
        scaleType = ScaleType.MATRIX
    }

    fun setScaleEndType(type: ScaleEndType) {
        scaleEndType = type
    }

    /**
     * The smallest scale a pinch may reach, relative to the fitted size.
     */
    fun setZoomImageMinScale(scale: Float) {
        minScale = scale
    }

    fun setOnSingleClick(action: () -> Unit) {
        singleClick = action
    }

    /**
     * Drops any zoom and pan, showing the image fitted again.
     */
    fun reset() {
        animator?.cancel()
        outerMatrix.reset()
        invalidate()
    }

    private fun currentScale(): Float = MathUtils.getMatrixScale(outerMatrix).x

    /**
     * The matrix that fits the drawable into the view, centred.
     */
    private fun fitMatrix(): Matrix {
        val matrix = MathUtils.obtainMatrix()
        val d = drawable ?: return matrix
        if (d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0 || width == 0 || height == 0) return matrix
        val source = MathUtils.obtainRectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        val target = MathUtils.obtainRectF(0f, 0f, width.toFloat(), height.toFloat())
        matrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER)
        MathUtils.recycleRectF(source)
        MathUtils.recycleRectF(target)
        return matrix
    }

    override fun onDraw(canvas: Canvas) {
        // A new image starts fitted again.
        if (drawable !== shownDrawable) {
            shownDrawable = drawable
            outerMatrix.reset()
        }
        val matrix = fitMatrix()
        matrix.postConcat(outerMatrix)
        if (matrix != imageMatrix) imageMatrix = matrix
        MathUtils.recycleMatrix(matrix)
        super.onDraw(canvas)
    }

    private fun animateTo(target: Matrix) {
        animator?.cancel()
        animator = ScaleAnimator(outerMatrix, target) {
            outerMatrix.setValues(it)
            invalidate()
        }.also { it.start() }
    }

    /**
     * Where the drawable is drawn now, in view coordinates; null without a drawable.
     */
    private fun imageBounds(): RectF? {
        val d = drawable ?: return null
        val total = fitMatrix().apply { postConcat(outerMatrix) }
        val bounds = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        total.mapRect(bounds)
        MathUtils.recycleMatrix(total)
        return bounds
    }

    /**
     * Moves the image back to the middle on each axis where it is smaller than the view.
     */
    private fun centredMatrix(): Matrix {
        val matrix = MathUtils.obtainMatrixCopy(outerMatrix)
        val bounds = imageBounds() ?: return matrix
        val dx = if (bounds.width() < width) width / 2f - bounds.centerX() else 0f
        val dy = if (bounds.height() < height) height / 2f - bounds.centerY() else 0f
        matrix.postTranslate(dx, dy)
        return matrix
    }

    /**
     * Moves the image by one fling step, keeping its edges from passing the view's edges. Returns
     * whether it still moved.
     */
    private fun flingStep(dx: Float, dy: Float): Boolean {
        val bounds = imageBounds() ?: return false
        val x = if (bounds.width() > width) dx.coerceIn(width - bounds.right, -bounds.left) else 0f
        val y = if (bounds.height() > height) dy.coerceIn(height - bounds.bottom, -bounds.top) else 0f
        outerMatrix.postTranslate(x, y)
        invalidate()
        return x != 0f || y != 0f
    }

    private fun onGestureEnd() {
        if (currentScale() < 1f && scaleEndType == ScaleEndType.OriginStyle) {
            animateTo(Matrix())
        } else {
            animateTo(centredMatrix())
        }
    }

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val scale = currentScale()
            val factor = (scale * detector.scaleFactor).coerceIn(minScale, maxScale) / scale
            outerMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
            invalidate()
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) = onGestureEnd()
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            singleClick?.invoke()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            val target = Matrix()
            if (currentScale() <= 1f) target.postScale(2f, 2f, e.x, e.y)
            animateTo(target)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (currentScale() <= 1f) return false
            outerMatrix.postTranslate(-distanceX, -distanceY)
            invalidate()
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (currentScale() <= 1f) return false
            animator?.cancel()
            animator = FlingAnimator(velocityX / 60, velocityY / 60) {
                flingStep(it[0], it[1])
            }.also { it.start() }
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // While zoomed in, a parent pager must not take the drag.
        parent?.requestDisallowInterceptTouchEvent(currentScale() > 1f || event.pointerCount > 1)
        scaleDetector.onTouchEvent(event)
        if (!scaleDetector.isInProgress) gestureDetector.onTouchEvent(event)
        return true
    }
}

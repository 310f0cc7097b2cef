/*
 * Shared geometry helpers for the zoom widget: pooled Matrix and RectF objects that callers obtain
 * and hand back, plus distance, midpoint, scale and inverse-mapping math.
 */
package quavarix.android.framework.view.widget.zoom

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import kotlin.math.sqrt

internal object MathUtils {

    /**
     * Each pool keeps at most 16 recycled objects, and further recycles are dropped.
     */
    private val matrixPool = MatrixPool(16)

    private val rectFPool = RectFPool(16)

    fun obtainMatrix(): Matrix = matrixPool.obtain()

    /**
     * Passing null yields a reset, identity matrix.
     */
    fun obtainMatrixCopy(matrix: Matrix?): Matrix {
        return matrixPool.obtain().apply {
            matrix?.let {
                set(matrix)
            }
        }
    }

    fun recycleMatrix(matrix: Matrix) {
        matrixPool.recycle(matrix)
    }

    fun obtainRectF(): RectF = rectFPool.obtain()

    fun obtainRectF(left: Float, top: Float, right: Float, bottom: Float): RectF {
        return rectFPool.obtain().apply {
            set(left, top, right, bottom)
        }
    }

    fun recycleRectF(rectF: RectF) = rectFPool.recycle(rectF)

    fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val x = x1 - x2
        val y = y1 - y2
        return sqrt(x * x + y * y)
    }

    fun midPoint(x1: Float, y1: Float, x2: Float, y2: Float): PointF {
        return PointF((x1 + x2) / 2, (y1 + y2) / 2)
    }

    fun getMatrixScale(matrix: Matrix?): PointF {
        return if (matrix != null) {
            val matrixValues = FloatArray(9)
            matrix.getValues(matrixValues)
            // Reads only the raw scale entries of the matrix; a null matrix gives (0, 0).
            PointF(matrixValues[Matrix.MSCALE_X], matrixValues[Matrix.MSCALE_Y])
        } else PointF(0f, 0f)
    }

    fun mapPointInverse(point: PointF, matrix: Matrix): PointF {
        val mapResult = FloatArray(2)
        val originalPoint = floatArrayOf(point.x, point.y)
        val inverse = obtainMatrix()
        // If the matrix is not invertible, invert leaves inverse as the identity from the pool, so
        // the point comes back unchanged; with scale 2 and translate (10, 0), the point (30, 4)
        // maps to (10, 2).
        matrix.invert(inverse)
        inverse.mapPoints(mapResult, originalPoint)
        recycleMatrix(inverse)
        return PointF(mapResult[0], mapResult[1])
    }

}

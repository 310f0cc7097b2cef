/*
 * Supplies Matrix objects to ObjectsPool: new ones start as identity and reused ones are reset to
 * identity.
 */
package quavarix.android.framework.view.widget.zoom

import android.graphics.Matrix

internal open class MatrixPool(poolSize: Int) : ObjectsPool<Matrix>(poolSize) {

    override fun reset(obj: Matrix): Matrix {
        obj.reset()
        return obj
    }

    override fun createInstance(): Matrix {
        return Matrix()
    }

}

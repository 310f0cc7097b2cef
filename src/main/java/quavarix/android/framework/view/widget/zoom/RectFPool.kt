/*
 * Supplies RectF objects to ObjectsPool, clearing reused rectangles to all-zero edges before they
 * are handed out.
 */
package quavarix.android.framework.view.widget.zoom

import android.graphics.RectF

internal open class RectFPool(poolSize: Int): ObjectsPool<RectF>(poolSize) {

    override fun reset(obj: RectF): RectF {
        obj.setEmpty()
        return obj
    }

    override fun createInstance(): RectF {
        return RectF()
    }

}

/*
 * Gives every grid cell left, top and right offsets so that the outer edges and the gaps between
 * columns all equal size. Per-column rects are computed once per span count from the
 * RecyclerView's measured width and cached in rectList. getItemOffsets picks a rect by the item's
 * column, while an item that spans the whole row gets size on both sides. The bottom offset is
 * always zero, so vertical spacing comes only from each item's top.
 */
package quavarix.android.framework.view.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

open class AlohaStyleDecoration(val size: Int = 20) : RecyclerView.ItemDecoration() {

    protected val rectList = mutableListOf<Rect>()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val spanCount = getSpanCount(parent)
        //获取view 的布局位置
        val itemPosition = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
        //计算每个不同位置view的偏移量
        calculateDecoration(spanCount,parent)
        val layoutManager = parent.layoutManager
        if (layoutManager is GridLayoutManager &&
                layoutManager.spanSizeLookup.getSpanSize(itemPosition) == spanCount) {
            outRect.set(size, size, size, 0)
        } else {
            // Managers other than grids report itemCount as the span count, so here the column is
            // the position modulo the item count.
            val rect = rectList[columnWithPosition(itemPosition,spanCount)]
            outRect.set(rect.left, rect.top, rect.right, 0)
        }
    }

    /**
     * 计算间距
     * @param spanCount 单行显示列数
     * @param parent recycleview
     */
    open fun calculateDecoration(spanCount: Int, parent: RecyclerView) {
        // Computed once per span count and reused afterwards.
        if(rectList.size == spanCount) return
        // column width = recyclerview width / spanCount
        val viewWidth = parent.measuredWidth / spanCount
        //计算参数是有固定值算出：view size width
        val viewSize = (parent.measuredWidth - (spanCount + 1) * size) / spanCount
        rectList.clear()
        rectList.addAll(calculateDecoration(spanCount,viewWidth,viewSize,size,size))
    }

    /**
     * For each column, left plus right equals columnWidth minus viewSize, and a column's left plus
     * the previous column's right equals columnSpacing. Example: width 1000, 4 columns and size 20
     * give columnWidth 250 and viewSize 225, so the rects are (20,5), (15,10), (10,15) and (5,20).
     */
    protected fun calculateDecoration(spanCount: Int, columnWidth: Int,viewSize :Int ,rowSpacing: Int,columnSpacing: Int) : List<Rect>{
        val rightMargin = columnWidth - viewSize
        val firstRight = rightMargin - size
        val list = mutableListOf<Rect>()
        for (it in 0 until spanCount) {
            //第一列
            if (it == 0) {
                list.add(Rect(size, rowSpacing, firstRight, 0))
            }else {
                //其余列的左边距由列间距减去上一列的right得出
                val left = columnSpacing - list.last().right
                val right = rightMargin - left
                list.add(Rect(left, rowSpacing, right,  0))
            }
        }
        return list
    }


    private fun getSpanCount(parent: RecyclerView?): Int {
        parent ?: return 0
        return when (val layoutManager = parent.layoutManager) {
            is GridLayoutManager -> layoutManager.spanCount
            else -> layoutManager?.itemCount ?: 0
        }
    }

    open fun columnWithPosition(itemPosition: Int, listSize: Int): Int {
        return itemPosition % listSize
    }
}

/*
 * RecyclerView adapter for a mix of full-width and multi-column rows that tracks groups of
 * consecutive items whose span size differs from spanCount. addModels rebuilds these groups from
 * the whole list, while addModel extends or opens one incrementally. columnIndex uses a group's
 * start to work out an item's column, and needDecoration tells the decoration which items are not
 * full width.
 */
package com.brimetia.live.liveshow.view.adapter

import android.util.Log
import com.brimetia.live.liveshow.view.decoration.MutableColumnDecorationInterFace
import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter

abstract class MutableColumnRecyclerAdapter : BaseRecyclerAdapter(), MutableColumnDecorationInterFace {
    //多列列表 处理逻辑如下
    //1.判断GridSpansSize是否=spanCount 等于就不配置分割线
    //2.GridSpansSize!=spanCount 是多列 显示分割线
    //3.多列的话 从第二个多列的位置开始将每次重新显示多列请求作为一组
    //4.给group设置Range
    //5.根据position 计算出index
    private val groupPositions = mutableListOf<GroupRange>()
    abstract fun getSpanSize(position: Int): Int

    abstract fun spanCount(): Int

    private fun spanSizeEqualSpanCount(position: Int) = getSpanSize(position) == spanCount()

    override fun addModels(list: List<Any>?) {
        super.addModels(list)
        groupPositions.clear()
        val countSize = modelListCount()
        var starPosition = 0
        modelList.forEachIndexed { index, mutableModel ->
            val endIndex = index + 1
            // With spanCount 2 and spans [2,1,1,2,1,1], the full row at 3 closes group (1,3) and
            // the end of the list closes group (4,5); two full rows in a row add no group because
            // index equals starPosition.
            if (spanSizeEqualSpanCount(index) && index > starPosition) {
                //index位置数据占满整行，结束前面的group
                groupPositions.add(GroupRange(starPosition, index))
            } else if (!spanSizeEqualSpanCount(index) && countSize == endIndex) {
                //最后一条数据不占满整行，结束最后一个group
                groupPositions.add(GroupRange(starPosition, index))
            }
            if (spanSizeEqualSpanCount(index)) {
                //如果当前是一个单列，则记录第二个多列的位置
                starPosition = endIndex
            }
        }
    }

    override fun addModel(model: Any) {
        super.addModel(model)
        if (spanSizeEqualSpanCount(modelList.lastIndex)) {
            //新添加的model占满整行 不进入group列表
            return
        }
        // A new group starts when the item before is full width or no group exists yet.
        if ((modelList.lastIndex > 0 && spanSizeEqualSpanCount(modelList.lastIndex - 1)) || groupPositions.isNullOrEmpty()) {
            //group列表为空时新建一个group
            groupPositions.add(GroupRange(modelList.lastIndex, modelList.size))

        } else {
            //新添加的model与最后一个group同组，延长结束位置
            groupPositions.last().endPosition++
        }
    }


    override fun needDecoration(position: Int): Boolean {
        // Positions past the end of the list always report true.
        return if (modelListCount() > position) {
            spanSizeEqualSpanCount(position).not()
        } else true
    }

    override fun columnIndex(position: Int): Int {
        //如果当前position多列，直接返回1
        if (getSpanSize(position) > 1) return 1
        //找出当前position所在的group
        val groupRange = groupPositions.reversed().firstOrNull() {
            it.startPosition <= position
        }
        return groupRange?.let {
            Log.i("groupRange", "groupRange======start ${groupRange.startPosition} end ${groupRange.endPosition}")
            (position - groupRange.startPosition) % spanCount()
        } ?: 1
    }

    inner class GroupRange(val startPosition: Int, var endPosition: Int)
}

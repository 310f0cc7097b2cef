/*
 * Generic ViewPager adapter that gets one BaseViewPagerHolder per position from the subclass's
 * onCreateViewHolder and keeps it in viewList, so the list index equals the position. Each
 * instantiateItem binds modelList[position] through config and attaches the holder's itemView,
 * which also serves as the key object. destroyItem detaches the view but keeps the holder for
 * reuse.
 */
package com.brimetia.live.liveshow.view.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

abstract class BaseViewPagerAdapter : PagerAdapter() {
    val viewList: MutableList<BaseViewPagerHolder> = mutableListOf()

    var modelList: MutableList<Any> = mutableListOf()

    override fun getCount(): Int {
        return modelList.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val vh: BaseViewPagerHolder = if (viewList.size <= position) {
            val viewHolder = onCreateViewHolder(container)
            // Holders for skipped positions are created first so the indexes line up; for example,
            // a first call for position 2 creates holders for 0 and 1 before appending.
            while (viewList.size < position) {
                viewList.add(onCreateViewHolder(container))
            }
            viewList.add(viewHolder)
            viewHolder
        } else {
            viewList[position]
        }
        vh.config(modelList[position])
        container.addView(vh.itemView)
        return vh.itemView
    }

    abstract fun onCreateViewHolder(container: ViewGroup): BaseViewPagerHolder

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(viewList[position].itemView)
    }

    /**
     * Rebinds every cached holder to the current modelList without notifying the pager.
     */
    fun dataChange() {
        viewList.forEachIndexed { index, baseViewPagerHolder ->
            baseViewPagerHolder.config(modelList[index])
        }
    }

    abstract class BaseViewPagerHolder(val itemView: View) {
        abstract fun config(model: Any?)
    }
}

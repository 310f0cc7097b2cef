package com.brimetia.live.liveshow.ui.publisher.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * The pages behind the camera's filter panel tabs: [type] pages (1: filters; 2: filters and
 * beauty). The pages are empty; the panel swaps its lists when the page changes.
 */
class FilterTabPagerAdapter(private val type: Int) : PagerAdapter() {

    override fun getCount(): Int = type

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        View(container.context).also { container.addView(it) }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}

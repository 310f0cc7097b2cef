/*
 * Backs a view pager with three notification fragments, created once with the adapter and returned
 * by position; the page count is the list's size.
 */
package com.brimetia.live.liveshow.ui.notify

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.brimetia.live.liveshow.ui.BaseFragment

class NotifyPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    /**
     * List order sets each page's index, so position 0 is NewAlohaNotifyFragment and 2 is
     * LikeNotifyFragment.
     */
    val fragmentList = mutableListOf<BaseFragment>(
        NewAlohaNotifyFragment(),
        DynamicNotifyFragment(),
        LikeNotifyFragment()
    )

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getCount(): Int {
        return fragmentList.count()
    }
}

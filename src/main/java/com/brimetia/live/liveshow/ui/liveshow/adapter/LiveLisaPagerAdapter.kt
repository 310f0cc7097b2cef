/*
 * Pages three room-list fragments in position order: top, newbie, then nearby.
 */
package com.brimetia.live.liveshow.ui.liveshow.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.brimetia.live.liveshow.ui.liveshow.fragment.NearbyLiveListFragment
import com.brimetia.live.liveshow.ui.liveshow.fragment.NewBieLiveListFragment
import com.brimetia.live.liveshow.ui.liveshow.fragment.TopLiveListFragment

/**
 * 热门推荐、新人首播、附近直播三个Fragment的容器
 */
class LiveLisaPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    /**
     * The fragments are made once with the adapter and reused by getItem; anything added here must
     * be a Fragment, or the cast in getItem throws ClassCastException.
     */
    val viewList: MutableList<Any> = mutableListOf<Any>(TopLiveListFragment(), NewBieLiveListFragment(), NearbyLiveListFragment())

    override fun getItem(position: Int): Fragment {
        return viewList[position] as Fragment
    }

    override fun getCount() = viewList.size

}

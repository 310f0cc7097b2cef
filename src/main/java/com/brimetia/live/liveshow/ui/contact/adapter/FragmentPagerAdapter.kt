package com.brimetia.live.liveshow.ui.contact.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Pages a fixed list of fragments, in the list's order. A page learns it is shown through
 * setUserVisibleHint, where the app's pages load their data.
 */
class FragmentPagerAdapter(fragmentManager: FragmentManager, private val fragments: List<Fragment>) :
        androidx.fragment.app.FragmentPagerAdapter(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}

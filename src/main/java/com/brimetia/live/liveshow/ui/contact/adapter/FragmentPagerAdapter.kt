package com.brimetia.live.liveshow.ui.contact.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Pages a fixed list of fragments, in the list's order.
 */
class FragmentPagerAdapter(fragmentManager: FragmentManager, private val fragments: List<Fragment>) :
        androidx.fragment.app.FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}

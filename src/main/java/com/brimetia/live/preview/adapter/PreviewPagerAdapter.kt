/*
 * Pages Item entries as PreviewItemFragment instances and reports when the primary page changes.
 * mItems is the backing list: getItem builds a new fragment from its entry and passes feedPublish
 * along, and getCount is its size.
 */
package com.brimetia.live.preview.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.brimetia.live.mediapicker.entity.Item
import com.brimetia.live.preview.fragment.PreviewItemFragment

class PreviewPagerAdapter(
    private val listener: PreviewFragmentChangedListener? = null,
    fm: FragmentManager,
    private val feedPublish: Boolean = false
) : FragmentStatePagerAdapter(fm) {

    private var mCurrentFragment: PreviewItemFragment? = null
    val currentFragment: PreviewItemFragment?
        get() = mCurrentFragment

    val mItems = ArrayList<Item>()

    override fun getItem(position: Int): Fragment =
        PreviewItemFragment.newInstance(mItems[position], feedPublish)

    override fun getCount(): Int = mItems.size

    /**
     * Appends to mItems without calling notifyDataSetChanged.
     */
    fun addAll(items: List<Item>) {
        items.apply { mItems.addAll(this) }
    }

    fun getMediaItem(position: Int): Item = mItems[position]

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        // The listener fires only when a different object becomes primary and it is a
        // PreviewItemFragment; it gets the previous fragment before mCurrentFragment is replaced,
        // so the first call passes null as the old one.
        if (mCurrentFragment != obj) {
            (obj as? PreviewItemFragment)?.apply {
                listener?.currentFragmentIsChanged(mCurrentFragment, this)
            }
            mCurrentFragment = obj as? PreviewItemFragment
        }
        super.setPrimaryItem(container, position, obj)
    }
}

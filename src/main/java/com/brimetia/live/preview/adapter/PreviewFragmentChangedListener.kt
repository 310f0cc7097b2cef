/*
 * Callback the pager adapter invokes when its primary preview fragment changes.
 */
package com.brimetia.live.preview.adapter

import com.brimetia.live.preview.fragment.PreviewItemFragment

interface PreviewFragmentChangedListener {
    fun currentFragmentIsChanged(
        oldFragment: PreviewItemFragment?,
        newFragment: PreviewItemFragment
    )
}

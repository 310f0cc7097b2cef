package com.brimetia.live.liveshow.ui.feed

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

open class CanScrollLinearLayoutManager(context: Context, orientation: Int = LinearLayoutManager.VERTICAL, reverseLayout: Boolean = false) : LinearLayoutManager(context, orientation, reverseLayout) {

    companion object {
        // Shared switch: turning it off blocks vertical scrolling for every instance
        var isScrollEnabled = true
    }

    /**
     * Vertical scrolling needs both the shared switch and the orientation check; horizontal
     * scrolling is never affected by it.
     */
    override fun canScrollVertically() = isScrollEnabled && super.canScrollVertically()
}

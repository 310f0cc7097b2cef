package com.brimetia.live.liveshow.ui.match.adapter

import com.brimetia.live.liveshow.view.widget.SwipeFilingContainerLinearLayout
import com.lorentzos.flingswipe.SwipeFlingAdapterView

/**
 * Fling listener of a card stack with empty callbacks to override. It hands the drag progress to
 * the top card (its signs fade in with it) and turns the library's scroll reports into one
 * swipeStart when a drag leaves the resting place and one swipeEnd when the card comes back
 * unswiped. A card that leaves the stack ends the drag without swipeEnd.
 */
open class FlingListenerAdapter(private val swipeFlingAdapterView: SwipeFlingAdapterView) : SwipeFlingAdapterView.onFlingListener {

    private var swiping = false

    override fun removeFirstObjectInAdapter() {
        (swipeFlingAdapterView.selectedView as? SwipeFilingContainerLinearLayout)?.removeFirstObjectInAdapterCallback?.invoke()
    }

    override fun onLeftCardExit(dataObject: Any?) {
        swiping = false
    }

    override fun onRightCardExit(dataObject: Any?) {
        swiping = false
    }

    override fun onAdapterAboutToEmpty(itemsInAdapter: Int) {
    }

    override fun onScroll(scrollProgressPercent: Float) {
        (swipeFlingAdapterView.selectedView as? SwipeFilingContainerLinearLayout)?.scrollCallback?.invoke(scrollProgressPercent)
        if (scrollProgressPercent != 0f && !swiping) {
            swiping = true
            swipeStart()
        } else if (scrollProgressPercent == 0f && swiping) {
            swiping = false
            swipeEnd()
        }
    }

    open fun swipeStart() {
    }

    open fun swipeEnd() {
    }
}

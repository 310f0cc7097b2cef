/*
 * Tracks one checked view in viewList. Each time the selection moves, by touch release or by
 * changeTab, defaultCallback runs on the previous view and checkedCallback on the new one. init
 * must be called to attach the touch listeners and mark the initial view.
 */
package com.brimetia.live.liveshow.view.wrapper

import android.view.MotionEvent
import android.view.View
import quavarix.android.framework.logger.logLazy

class RadioViewWrapper(
    val viewList: List<View>,
    val checkedCallback: (View) -> Unit,
    val defaultCallback: (View) -> Unit,
    checkedPosition: Int = 1
) {

    /**
     * checkedPosition defaults to 1, so with the default a list of fewer than two views throws at
     * construction.
     */
    private var checkedView: View = viewList[checkedPosition]

    fun init() {
        viewList.forEach { view ->
            view.setOnTouchListener { v, event ->
                logLazy { "list tab click setOnTouchListener:${event.action}" }
                if (event.action == MotionEvent.ACTION_UP) {
                    defaultCallback.invoke(checkedView)
                    checkedView = v
                    checkedCallback.invoke(checkedView)
                    v.performClick()
                }
                // Returning true consumes every touch event, so the view's click fires only
                // through the performClick call on ACTION_UP.
                true
            }
        }
        checkedCallback.invoke(checkedView)
    }

    fun changeTab(checkedTab: View) {
        defaultCallback.invoke(checkedView)
        checkedView = checkedTab
        checkedCallback.invoke(checkedView)
        checkedTab.performClick()
        checkedCallback.invoke(checkedView)
    }
}

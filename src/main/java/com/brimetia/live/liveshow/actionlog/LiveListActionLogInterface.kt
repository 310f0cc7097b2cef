/*
 * Declares the action-log callbacks a live list implements for refreshing, still display,
 * scrolling and page counts.
 */
package com.brimetia.live.liveshow.actionlog

interface LiveListActionLogInterface {
    fun liveListRefreshActionLog()
    fun stillListItemDisplayActionLog(recyclerViewTop: Int)
    fun scrollListItemDisplayActionLog(isRecyclerScroll: Boolean, dy: Int, verticalOffset: Int)
    fun scrollPageCountActionLog(dy: Int)
}

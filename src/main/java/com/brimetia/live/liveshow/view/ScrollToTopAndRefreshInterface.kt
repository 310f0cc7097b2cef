/*
 * Contract for views that can scroll back to the top and reload data.
 */
package com.brimetia.live.liveshow.view

interface ScrollToTopAndRefreshInterface {
    fun scrollToTop()
    fun refreshData()
}

/*
 * Carries a flag saying whether swipe-to-refresh should be enabled.
 */
package com.brimetia.live.liveshow.ui.feed.event

data class SwipeRefreshIsEnabledEvent(val isEnabled: Boolean)

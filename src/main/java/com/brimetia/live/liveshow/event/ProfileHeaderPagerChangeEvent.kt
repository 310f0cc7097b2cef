/*
 * Event carrying one Int position; equality compares that position.
 */
package com.brimetia.live.liveshow.event

data class ProfileHeaderPagerChangeEvent(val position: Int)

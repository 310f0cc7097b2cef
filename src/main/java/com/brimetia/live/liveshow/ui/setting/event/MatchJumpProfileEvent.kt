/*
 * Event payload with one flag, isProfile, which defaults to false.
 */
package com.brimetia.live.liveshow.ui.setting.event

data class MatchJumpProfileEvent(
        val isProfile: Boolean = false
)

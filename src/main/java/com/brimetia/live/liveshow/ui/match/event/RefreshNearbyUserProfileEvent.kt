/*
 * Event payload holding three flags: aloha, alohaGet and match.
 */
package com.brimetia.live.liveshow.ui.match.event

data class RefreshNearbyUserProfileEvent(
        val aloha: Boolean,
        val alohaGet: Boolean,
        val match: Boolean
)

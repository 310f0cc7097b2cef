/*
 * Event payload that carries the NearbyUserModel to open.
 */
package com.brimetia.live.liveshow.ui.match.event

import com.brimetia.live.liveshow.data.match.model.NearbyUserModel

data class OpenNearbyUserProfileEvent(
    val model: NearbyUserModel
)

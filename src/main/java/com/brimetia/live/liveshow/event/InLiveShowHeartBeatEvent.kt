/*
 * Serializable event; inLiveShow is fixed, liveShowId and viewer mutable, default null.
 */
package com.brimetia.live.liveshow.event

import java.io.Serializable

data class InLiveShowHeartBeatEvent(
    val inLiveShow: Boolean,
    var liveShowId: String? = null,
    var viewer: Boolean? = null
) : Serializable

package com.brimetia.live.liveshow.data.connector

/**
 * The fields that every live-show connector message carries beside its entity: the show it
 * belongs to and, where the server sends them, the show's current viewer count and income.
 */
data class LiveShowConnectorMessage(
        val liveShowId: String?,
        val viewerCount: String?,
        val commission: String?
)

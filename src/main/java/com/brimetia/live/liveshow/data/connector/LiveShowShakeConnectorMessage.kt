package com.brimetia.live.liveshow.data.connector

/**
 * 摇一摇
 */
data class LiveShowShakeConnectorMessage(
        val entity: LiveShowShakeMessage,
        val liveShowId: String
)

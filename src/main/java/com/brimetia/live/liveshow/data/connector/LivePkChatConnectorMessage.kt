package com.brimetia.live.liveshow.data.connector

/**
 * PK开始
 */
data class LivePkChatConnectorMessage(
        val entity: LivePkStartModel,
        val liveShowId: String
)

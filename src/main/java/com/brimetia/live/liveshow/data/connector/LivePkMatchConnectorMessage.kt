package com.brimetia.live.liveshow.data.connector

/**
 * PK匹配
 */
data class LivePkMatchConnectorMessage(
        val entity: LivePkMatchModel,
        val liveShowId: String
)

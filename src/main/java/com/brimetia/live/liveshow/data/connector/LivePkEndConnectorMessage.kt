package com.brimetia.live.liveshow.data.connector

/**
 * PK 结束
 */
data class LivePkEndConnectorMessage(
        val entity: LivePkEndModel,
        val liveShowId: String
)
